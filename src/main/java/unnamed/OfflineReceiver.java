/*
 * Passes any broadcast it receives to the screen as an offline state without reading the intent,
 * so the broadcasts it is registered for decide what counts as going offline.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinKnoxActivity;

/**
 * The device went offline: the screen shows the offline dialog.
 */
public final class OfflineReceiver extends BroadcastReceiver {

    private final CinKnoxActivity activity;

    public OfflineReceiver(CinKnoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handleConnectionState(false, true);
    }
}
