package unnamed;

import com.beltefen.capturein.CinKnoxActivity;

/**
 * Runs after the screen settled: it is ready now, and a database open that came too early is made again.
 */
public final class RetryRunnable implements Runnable {

    private final CinKnoxActivity activity;

    public RetryRunnable(CinKnoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CinKnoxActivity.markActivityReady(activity);
        if (CinKnoxActivity.isDbRetryNeeded(activity)) {
            CinKnoxActivity.openDatabaseFor(activity);
        }
    }
}
