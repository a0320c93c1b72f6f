package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinLockScreenActivity;

/**
 * Declines the offer to open the security settings; it is made again on the next start.
 */
public final class SettingsPromptNegativeListener implements DialogInterface.OnClickListener {

    private final CinLockScreenActivity activity;

    public SettingsPromptNegativeListener(CinLockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CinLockScreenActivity.refreshAttempts(activity);
    }
}
