/*
 * On receipt, the broadcast removes the scanner's progress dialog and then shows its throttled
 * toast with false.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinQRScannerActivity;

/**
 * The camera cannot be used: the scanner says so.
 */
public final class UnsupportedCameraReceiver extends BroadcastReceiver {

    private final CinQRScannerActivity activity;

    /**
     * Bound to one scanner activity; the intent's content is never read.
     */
    public UnsupportedCameraReceiver(CinQRScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CinQRScannerActivity.dismissProgressDialog(activity);
        activity.showThrottledToast(false);
    }
}
