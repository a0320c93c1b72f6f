/*
 * Bound to one CinQRScannerActivity at construction; every broadcast it gets, whatever the intent
 * holds, calls dismissProgressDialog for that activity.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinQRScannerActivity;

/**
 * The camera is ready: the camera start-up notice closes.
 */
public final class CameraManagerOkReceiver extends BroadcastReceiver {

    private final CinQRScannerActivity activity;

    public CameraManagerOkReceiver(CinQRScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CinQRScannerActivity.dismissProgressDialog(activity);
    }
}
