/*
 * RxJava error action that ignores the Throwable it receives and calls showNewPinError for its
 * activity, so every failure is handled the same way.
 */
package unnamed;

import com.beltefen.capturein.view.activity.ChangePinActivity;

import rx.functions.Action1;

/**
 * The new PIN could not be set.
 */
public final class ErrorCallback implements Action1<Throwable> {

    private final ChangePinActivity activity;

    public ErrorCallback(ChangePinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Throwable error) {
        ChangePinActivity.showNewPinError(activity);
    }
}
