/*
 * Treats each value of the source as a wrapped observable, runs those inner observables one after
 * another in arrival order, and makes the whole subscription start on the given scheduler.
 */
package unnamed;

import rx.functions.Func1;

/**
 * Subscribes to the observable that its source gives on the given scheduler.
 */
public final class OperatorSubscribeOn<T> implements Observable.Operator {

    private final Scheduler scheduler;

    public OperatorSubscribeOn(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public rx.Observable<Object> call(rx.Observable<Object> source) {
        return source.concatMap(new Func1<Object, rx.Observable<Object>>() {
            @Override
            public rx.Observable<Object> call(Object inner) {
                // A value that is not one of these wrappers fails here with ClassCastException.
                return ((Observable) inner).source;
            }
        }).subscribeOn(scheduler.scheduler);
    }
}
