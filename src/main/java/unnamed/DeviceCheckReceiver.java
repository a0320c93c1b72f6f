package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinKnoxActivity;

/**
 * The device check ended: the screen is ready to open the database.
 */
public final class DeviceCheckReceiver extends BroadcastReceiver {

    private final CinKnoxActivity activity;

    public DeviceCheckReceiver(CinKnoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CinKnoxActivity.markActivityReady(activity);
    }
}
