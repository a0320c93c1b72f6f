/*
 * Dialog click listener that ignores which button or item was clicked and passes its stored
 * CinIdentities to the static CinIdentities.closeActivity. Instances come only from create,
 * because the constructor is private.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinIdentities;

public final class AltIdentitiesClickListener implements DialogInterface.OnClickListener {
    private final CinIdentities identities;

    private AltIdentitiesClickListener(CinIdentities identities) {
        this.identities = identities;
    }

    public static AltIdentitiesClickListener create(CinIdentities identities) {
        return new AltIdentitiesClickListener(identities);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CinIdentities.closeActivity(this.identities);
    }
}
