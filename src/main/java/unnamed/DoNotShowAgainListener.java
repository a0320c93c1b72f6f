/*
 * Dialog button listener that stores false in the lock screen's shared preferences under the
 * fingerprint-offer key, then closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinLockScreenActivity;
import com.beltefen.capturein.R;

/**
 * The user asks not to be offered fingerprint unlock again.
 */
public final class DoNotShowAgainListener implements DialogInterface.OnClickListener {

    private final CinLockScreenActivity activity;

    public DoNotShowAgainListener(CinLockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // apply() writes in the background, so a read straight after this may still see the
        // previous value.
        CinLockScreenActivity.getPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.fingerprintShouldOffer), false).apply();
        dialog.dismiss();
    }
}
