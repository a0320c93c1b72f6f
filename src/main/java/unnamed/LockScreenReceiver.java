/*
 * On any broadcast it receives, it calls the lock screen's static closeActivity with the activity
 * it was built with. The context and the intent are not read.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinLockScreenActivity;

/**
 * Closes the lock screen.
 */
public final class LockScreenReceiver extends BroadcastReceiver {

    private final CinLockScreenActivity activity;

    public LockScreenReceiver(CinLockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CinLockScreenActivity.closeActivity(activity);
    }
}
