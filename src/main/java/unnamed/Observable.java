package unnamed;

/**
 * A source of values (RxJava's Observable): it runs when subscribed, on the schedulers that its operators give.
 */
public class Observable {

    final rx.Observable<Object> source;

    Observable(rx.Observable<Object> source) {
        this.source = source;
    }

    /**
     * An operator turns the values of one source into those of another.
     */
    public interface Operator {
        rx.Observable<Object> call(rx.Observable<Object> source);
    }

    /**
     * An observable that runs the given task for each subscriber.
     */
    public static Observable create(rx.Observable.OnSubscribe<Object> task) {
        return new Observable(rx.Observable.create(task));
    }

    public static Observable just(Object value) {
        return new ScalarSynchronousObservable(value);
    }

    public Observable lift(Operator operator) {
        return new Observable(operator.call(source));
    }

    public static Subscription subscribe(rx.Subscriber<Object> subscriber, Observable observable) {
        return new Subscription(observable.source.subscribe(subscriber));
    }
}
