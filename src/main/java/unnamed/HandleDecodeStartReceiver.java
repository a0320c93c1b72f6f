package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinQRScannerActivity;

/**
 * The camera sees a code: the scanner shows that it is reading it.
 */
public final class HandleDecodeStartReceiver extends BroadcastReceiver {

    private final CinQRScannerActivity activity;

    public HandleDecodeStartReceiver(CinQRScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CinQRScannerActivity.showProgressDialog(activity);
    }
}
