/*
 * Runs when the dialog is cancelled, not on a button click, and calls the lock screen's static
 * applyAttemptPolicyOf with false for the held activity. Instances come only from create, because
 * the constructor is private.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinLockScreenActivity;

/**
 * The network error was closed: the lock screen re-evaluates its PIN pad.
 */
public final class NetworkDialogCancelListener implements DialogInterface.OnCancelListener {

    private final CinLockScreenActivity activity;

    private NetworkDialogCancelListener(CinLockScreenActivity activity) {
        this.activity = activity;
    }

    public static NetworkDialogCancelListener create(CinLockScreenActivity activity) {
        return new NetworkDialogCancelListener(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        CinLockScreenActivity.applyAttemptPolicyOf(activity, false);
    }
}
