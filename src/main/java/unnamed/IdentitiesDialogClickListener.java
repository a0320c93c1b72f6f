/*
 * Dialog click listener that, for every click, passes its stored CinIdentities to the static
 * CinIdentities.openQrScannerOf and ignores the dialog and the which index. Instances come only
 * from create, as the constructor is private.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinIdentities;

public final class IdentitiesDialogClickListener implements DialogInterface.OnClickListener {
    private final CinIdentities identities;

    private IdentitiesDialogClickListener(CinIdentities identities) {
        this.identities = identities;
    }

    public static IdentitiesDialogClickListener create(CinIdentities identities) {
        return new IdentitiesDialogClickListener(identities);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CinIdentities.openQrScannerOf(this.identities);
    }
}
