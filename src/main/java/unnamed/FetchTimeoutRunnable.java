package unnamed;

import com.beltefen.capturein.CinKnoxActivity;

/**
 * The provider-list fetch took too long: it is stopped and the connection error shown.
 */
public final class FetchTimeoutRunnable implements Runnable {

    private final CinKnoxActivity activity;

    public FetchTimeoutRunnable(CinKnoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CinKnoxActivity.getLog().warn("cancelling fetching sp due to timeout");
        CinKnoxActivity.stopSpManagementService(activity);
        CinKnoxActivity.clearFetchingSpList(activity);
        CinKnoxActivity.dismissProgressDialogFor(activity);
        activity.handleConnectionState(true, false);
    }
}
