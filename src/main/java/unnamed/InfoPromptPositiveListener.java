/*
 * Dismisses the dialog, then calls the lock screen's static refreshAttempts with the held
 * activity, exactly as the negative listener does, so either button leads to the same state.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinLockScreenActivity;

/**
 * Closes the fingerprint information.
 */
public final class InfoPromptPositiveListener implements DialogInterface.OnClickListener {

    private final CinLockScreenActivity activity;

    public InfoPromptPositiveListener(CinLockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CinLockScreenActivity.refreshAttempts(activity);
    }
}
