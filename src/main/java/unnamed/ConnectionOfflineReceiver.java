/*
 * Bound to one lock-screen activity; each broadcast it gets, whatever the intent holds, logs
 * "offline" at debug level and then calls showNetworkError(false, true) on that activity.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinLockScreenActivity;

/**
 * The device went offline: the lock screen shows the network error.
 */
public final class ConnectionOfflineReceiver extends BroadcastReceiver {

    private final CinLockScreenActivity activity;

    public ConnectionOfflineReceiver(CinLockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CinLockScreenActivity.getLogger().debug("offline");
        activity.showNetworkError(false, true);
    }
}
