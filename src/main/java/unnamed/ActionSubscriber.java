package unnamed;

import rx.functions.Action1;

/**
 * Hands each value of an observable to onNext, and its error to onError.
 */
public final class ActionSubscriber extends rx.Subscriber<Object> {

    private final Action1<Throwable> onError;
    private final Action1<Object> onNext;

    public ActionSubscriber(Observable observable, Action1<Throwable> onError, Action1<Object> onNext) {
        this.onError = onError;
        this.onNext = onNext;
    }

    @Override
    public void onNext(Object value) {
        onNext.call(value);
    }

    @Override
    public void onError(Throwable error) {
        onError.call(error);
    }

    @Override
    public void onCompleted() {
    }
}
