package unnamed;

import com.beltefen.capturein.view.activity.ChangePinActivity;

import rx.Observable;
import rx.Subscriber;

/**
 * Changes the PIN in the background: the database is opened with the current PIN and re-keyed with the new one.
 * Its one value is true when the PIN was changed, false when the current PIN is wrong.
 */
public final class PinCheckTask implements Observable.OnSubscribe<Object> {

    private final ChangePinActivity activity;
    private final String currentPin;
    private final String newPin;

    public PinCheckTask(ChangePinActivity activity, String currentPin, String newPin) {
        this.activity = activity;
        this.currentPin = currentPin;
        this.newPin = newPin;
    }

    @Override
    public void call(Subscriber<? super Object> subscriber) {
        try {
            Object core = ChangePinActivity.getSecurityManager(activity);
            Object changed = core.getClass().getMethod("changePin", String.class, String.class)
                    .invoke(core, currentPin, newPin);
            subscriber.onNext(changed);
            subscriber.onCompleted();
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }
}
