/*
 * Dismisses the dialog first, then calls the lock screen's static refreshAttempts with the held
 * activity. The positive listener does the same two steps.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinLockScreenActivity;

/**
 * Closes the fingerprint information; the PIN pad stays in use.
 */
public final class InfoPromptNegativeListener implements DialogInterface.OnClickListener {

    private final CinLockScreenActivity activity;

    public InfoPromptNegativeListener(CinLockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CinLockScreenActivity.refreshAttempts(activity);
    }
}
