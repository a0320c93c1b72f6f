package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinIdentities;

/**
 * An identity was tapped with no code scanned, and the user agrees to scan one: the scanner opens.
 */
public final class IdentitiesConfirmListener implements DialogInterface.OnClickListener {

    private final CinIdentities identities;

    private IdentitiesConfirmListener(CinIdentities identities) {
        this.identities = identities;
    }

    public static IdentitiesConfirmListener create(CinIdentities identities) {
        return new IdentitiesConfirmListener(identities);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CinIdentities.openQrScannerOf(identities);
    }
}
