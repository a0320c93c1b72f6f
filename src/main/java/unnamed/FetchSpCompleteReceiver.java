/*
 * Receiver for the end of the provider-list fetch. It first clears the fetching flag and the
 * pending timeout, stores the returned strings, and closes the progress dialog. It then takes one
 * of three paths: success records the fetch time and refreshes the screen, no connection shows the
 * network error, and any other failure marks the fetch done and shows the lockout dialog.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beltefen.capturein.CinLockScreenActivity;

/**
 * The provider-list fetch ended: the list is kept for the next unlock; a failed fetch locks the PIN pad behind the
 * lockout dialog, and a missing connection shows the network error.
 */
public final class FetchSpCompleteReceiver extends BroadcastReceiver {

    private final CinLockScreenActivity activity;

    public FetchSpCompleteReceiver(CinLockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CinLockScreenActivity.clearFetchingFlag(activity);
        // Removing the timeout task here keeps it from also firing and reporting a timeout after
        // the result has already arrived.
        CinLockScreenActivity.getMainHandler(activity).removeCallbacks(CinLockScreenActivity.getFetchTimeoutRunnable(activity));
        Bundle extras = intent.getExtras();
        // Missing extras, or a missing "splistError" key, count as an error.
        boolean error = extras == null || extras.getBoolean("splistError", true);
        // No connection is reported only when the flag is present and true, so an error without it
        // goes to the lockout branch.
        boolean noConnection = extras != null && extras.getBoolean("splistNoConnectionFlag", false);
        if (extras != null) {
            // Stored even when the fetch failed; a missing key stores null.
            CinLockScreenActivity.setPendingPin(activity, extras.getString("splistProviders"));
            CinLockScreenActivity.setPendingCredential(activity, extras.getString("splistSha1"));
        }
        CinLockScreenActivity.dismissProgress(activity);
        if (!error) {
            // Success resets the done flag to false, while the generic failure branch sets it to
            // true.
            CinLockScreenActivity.setLastSpFetchTime(activity, CinLockScreenActivity.currentTimeOf());
            CinLockScreenActivity.setSpFetchDone(activity, false);
            CinLockScreenActivity.refreshUi(activity);
            // false is passed here, while the failed-PIN path passes true.
            CinLockScreenActivity.applyAttemptPolicyOf(activity, false);
        } else if (noConnection) {
            activity.showNetworkError(true, false);
        } else {
            CinLockScreenActivity.setSpFetchDone(activity, true);
            CinLockScreenActivity.showLockoutDialogFor(activity);
        }
    }
}
