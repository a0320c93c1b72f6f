package unnamed;

/**
 * The background schedulers.
 */
public final class Schedulers {

    private Schedulers() {
    }

    /**
     * The scheduler for blocking work (RxJava's io()).
     */
    public static Scheduler io() {
        return new Scheduler(rx.schedulers.Schedulers.io());
    }
}
