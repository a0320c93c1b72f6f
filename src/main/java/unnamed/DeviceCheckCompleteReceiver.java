/*
 * Broadcast receiver that, for whatever intent it is registered for, makes the lock-screen
 * activity given at construction re-check and redraw its UI; the intent and its extras are never
 * read.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinLockScreenActivity;

/**
 * The device check ended: the lock screen re-evaluates its overlays.
 */
public final class DeviceCheckCompleteReceiver extends BroadcastReceiver {

    private final CinLockScreenActivity activity;

    public DeviceCheckCompleteReceiver(CinLockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The static helper is handed the stored activity, so this instance only acts on the
        // screen that created it.
        CinLockScreenActivity.refreshUi(activity);
    }
}
