package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinQRScannerActivity;

/**
 * The code could not be read: with a partly read text the user may go on with it, otherwise the scan is tried again.
 */
public final class FailedDecodeReceiver extends BroadcastReceiver {

    private final CinQRScannerActivity activity;

    public FailedDecodeReceiver(CinQRScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CinQRScannerActivity.dismissProgressDialog(activity);
        String qrText = intent.getStringExtra("qrText");
        if (qrText != null) {
            CinQRScannerActivity.showChoiceDialog(activity, qrText);
        } else {
            CinQRScannerActivity.showRetryMessage(activity);
        }
    }
}
