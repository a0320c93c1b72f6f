package unnamed;

import com.beltefen.capturein.view.activity.ChangePinActivity;

import rx.functions.Action1;

/**
 * The PIN check ended: a changed PIN closes the screen, a wrong current PIN is said so.
 */
public final class SuccessCallback implements Action1<Object> {

    private final ChangePinActivity activity;

    public SuccessCallback(ChangePinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object changed) {
        if (Boolean.TRUE.equals(changed)) {
            activity.finish();
        } else {
            ChangePinActivity.showCurrentPinError(activity);
        }
    }
}
