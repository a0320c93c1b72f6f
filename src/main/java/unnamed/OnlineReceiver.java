package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinKnoxActivity;

/**
 * The device is online again: the offline dialog closes and the provider list is fetched when it is stale.
 */
public final class OnlineReceiver extends BroadcastReceiver {

    private final CinKnoxActivity activity;

    public OnlineReceiver(CinKnoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.dismissErrorDialog();
        CinKnoxActivity.fetchSpListIfNeededFor(activity);
    }
}
