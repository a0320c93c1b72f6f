package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinLockScreenActivity;

/**
 * The PIN did not open the database: the failed attempt is counted and kept, and the lockout policy applied.
 */
public final class FailedDatabaseOpenReceiver extends BroadcastReceiver {

    private final CinLockScreenActivity activity;

    public FailedDatabaseOpenReceiver(CinLockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CinLockScreenActivity.dismissProgress(activity);
        CinLockScreenActivity.incrementPassAttempts(activity);
        CinLockScreenActivity.getPreferences(activity).edit()
                .putInt("currentPassAttempts", CinLockScreenActivity.getPassAttempts(activity)).apply();
        CinLockScreenActivity.applyAttemptPolicyOf(activity, true);
        CinLockScreenActivity.refreshAttempts(activity);
    }
}
