package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinKnoxActivity;
import com.beltefen.capturein.CinLockScreenActivity;

/**
 * The device's clock changed: the time of the last provider-list fetch no longer counts, so the list is fetched
 * again, and the lock screen re-evaluates its lockout.
 */
public final class TimeChangedReceiver extends BroadcastReceiver {

    private final CinLockScreenActivity lockScreen;
    private final CinKnoxActivity knox;

    public TimeChangedReceiver(CinLockScreenActivity activity) {
        this.lockScreen = activity;
        this.knox = null;
    }

    public TimeChangedReceiver(CinKnoxActivity activity) {
        this.lockScreen = null;
        this.knox = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (lockScreen != null) {
            CinLockScreenActivity.setLastSpFetchTime(lockScreen, null);
            CinLockScreenActivity.loadSpListFor(lockScreen);
        } else {
            CinKnoxActivity.setLastSpFetchTime(knox, null);
            CinKnoxActivity.fetchSpListIfNeededFor(knox);
        }
    }
}
