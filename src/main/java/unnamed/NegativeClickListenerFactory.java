/*
 * The class is itself the click listener, and create is the only way to build one because the
 * constructor is private. A click calls the scanner activity's static restartPreviewLater.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinQRScannerActivity;

/**
 * "Retry": the code is read again.
 */
public final class NegativeClickListenerFactory implements DialogInterface.OnClickListener {

    private final CinQRScannerActivity activity;

    private NegativeClickListenerFactory(CinQRScannerActivity activity) {
        this.activity = activity;
    }

    public static NegativeClickListenerFactory create(CinQRScannerActivity activity) {
        return new NegativeClickListenerFactory(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CinQRScannerActivity.restartPreviewLater(activity);
    }
}
