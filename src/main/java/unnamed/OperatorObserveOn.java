package unnamed;

/**
 * Delivers the values of its source on the given scheduler.
 */
public final class OperatorObserveOn<T> implements Observable.Operator {

    private final Scheduler scheduler;

    public OperatorObserveOn(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public rx.Observable<Object> call(rx.Observable<Object> source) {
        return source.observeOn(scheduler.scheduler);
    }
}
