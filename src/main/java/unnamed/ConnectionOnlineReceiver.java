package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinLockScreenActivity;

/**
 * The device is online again: the network error closes and the provider list is fetched when it is stale.
 */
public final class ConnectionOnlineReceiver extends BroadcastReceiver {

    private final CinLockScreenActivity activity;

    public ConnectionOnlineReceiver(CinLockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CinLockScreenActivity.getLogger().debug("online");
        activity.dismissNetworkDialog();
        CinLockScreenActivity.loadSpListFor(activity);
    }
}
