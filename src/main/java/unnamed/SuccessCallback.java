package unnamed;

import android.content.Context;

import com.beltefen.capturein.view.activity.ChangePinActivity;

import rx.functions.Action1;

/**
 * The PIN check ended: a changed PIN drops the fingerprint's stored PIN, so that the lock screen offers the set-up
 * again, and closes the screen; a wrong current PIN is said so.
 */
public final class SuccessCallback implements Action1<Object> {

    private final ChangePinActivity activity;

    public SuccessCallback(ChangePinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object changed) {
        if (Boolean.TRUE.equals(changed)) {
            activity.getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE).edit().remove("cin_fingerprint_crypted_pin")
                    .remove("cin_fingerprint_cipher_iv").apply();
            activity.finish();
        } else {
            ChangePinActivity.showCurrentPinError(activity);
        }
    }
}
