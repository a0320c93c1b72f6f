/*
 * Preference click listener that starts the fingerprint set-up from the settings screen and
 * returns true, so the click counts as handled.
 */
package unnamed;

import android.preference.Preference;

import com.beltefen.capturein.CinPreferences;

/**
 * A click on the fingerprint setting starts the fingerprint set-up.
 */
public final class FingerprintPreferenceClickListener implements Preference.OnPreferenceClickListener {

    private final CinPreferences activity;

    public FingerprintPreferenceClickListener(CinPreferences activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        CinPreferences.startFingerprintSetup(activity);
        return true;
    }
}
