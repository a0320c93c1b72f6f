/*
 * Emits one value through RxJava's just; scalarScheduleOn returns a new wrapper that subscribes on
 * the given scheduler and leaves this one unchanged.
 */
package unnamed;

/**
 * An observable of one value.
 */
public class ScalarSynchronousObservable extends Observable {

    public ScalarSynchronousObservable(Object value) {
        super(rx.Observable.just(value));
    }

    public Observable scalarScheduleOn(Scheduler scheduler) {
        return new Observable(source.subscribeOn(scheduler.scheduler));
    }
}
