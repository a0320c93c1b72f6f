/*
 * Dialog button handler that calls CinIdentities.recheckAddIdentity on its bound instance on any
 * click, whatever the dialog or button; create is the only way to build one.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinIdentities;

public final class IdentitiesCancelListener implements DialogInterface.OnClickListener {
    private final CinIdentities identities;

    private IdentitiesCancelListener(CinIdentities id) {
        identities = id;
    }

    public static IdentitiesCancelListener create(CinIdentities id) {
        return new IdentitiesCancelListener(id);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CinIdentities.recheckAddIdentity(identities);
    }
}
