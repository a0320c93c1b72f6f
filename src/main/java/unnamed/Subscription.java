package unnamed;

/**
 * A running subscription; unsubscribing stops the delivery of its values.
 */
public final class Subscription {

    private final rx.Subscription subscription;

    Subscription(rx.Subscription subscription) {
        this.subscription = subscription;
    }

    public void unsubscribe() {
        subscription.unsubscribe();
    }
}
