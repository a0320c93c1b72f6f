/*
 * Dialog button listener for the preference screen that ticks the auto-upload checkbox again
 * before closing the dialog; which button was pressed is not checked.
 */
package unnamed;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

import com.beltefen.capturein.CinPreferences;
import com.beltefen.capturein.R;

/**
 * OK on the log-upload dialog: the setting, turned back on, shows as on again.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    private final CinPreferences activity;

    public DialogClickListener(CinPreferences activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onClick(DialogInterface dialog, int which) {
        // The preference is found by the key held in a string resource; if no such preference is
        // on the screen, the result is null and only the dismissal below runs.
        CheckBoxPreference autoUpload = (CheckBoxPreference) activity.findPreference(activity.getString(R.string.sett_autoupload_key));
        if (autoUpload != null) {
            autoUpload.setChecked(true);
        }
        dialog.dismiss();
    }
}
