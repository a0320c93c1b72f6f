/*
 * Records in the default shared preferences that the print reminder was answered with the neutral
 * button, then closes the dialog, so the flag outlives the screen and later starts of the app.
 */
package unnamed;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.beltefen.capturein.CinMrRecordActivity;

/**
 * The print reminder is not to be shown again.
 */
public final class NeutralButtonListener implements DialogInterface.OnClickListener {

    private final CinMrRecordActivity activity;

    public NeutralButtonListener(CinMrRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // apply() writes in the background, so the dialog closes without waiting for the disk.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("cloudPrintOk", true).apply();
        dialog.dismiss();
    }
}
