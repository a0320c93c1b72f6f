package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.beltefen.capturein.CinLockScreenActivity;

/**
 * Opens the device's security settings, to set a screen lock or a fingerprint.
 */
public final class SettingsPromptPositiveListener implements DialogInterface.OnClickListener {

    private final CinLockScreenActivity activity;

    public SettingsPromptPositiveListener(CinLockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }
}
