package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinQRScannerActivity;

/**
 * "Continue" on a code that was read only in part: the identities screen opens with its text.
 */
public final class PositiveClickListenerFactory implements DialogInterface.OnClickListener {

    private final CinQRScannerActivity activity;
    private final String qrText;

    private PositiveClickListenerFactory(CinQRScannerActivity activity, String qrText) {
        this.activity = activity;
        this.qrText = qrText;
    }

    public static PositiveClickListenerFactory create(CinQRScannerActivity activity, String qrText) {
        return new PositiveClickListenerFactory(activity, qrText);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CinQRScannerActivity.openIdentitiesWithQr(activity, qrText);
    }
}
