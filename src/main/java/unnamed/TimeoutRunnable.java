package unnamed;

import com.beltefen.capturein.services.CinRestSpManagement;

/**
 * Retry runnable: cancels pending requests and fetches the service provider list again.
 *
 */
public final class TimeoutRunnable implements Runnable {
    final CinRestSpManagement service;
    public TimeoutRunnable(CinRestSpManagement s) {
        this.service = s;
    }

    /**
     * Cancel any pending requests and then re-attempt the service provider list fetch
     */
    @Override
    public final void run() {
        CinRestSpManagement.getLogger().debug("retryRunnable started");
        // Pending requests for this context are cancelled first, so only the new fetch remains
        // outstanding.
        CinRestClient.cancelAll(service.getApplicationContext());
        CinRestSpManagement.startFetch(service);
        CinRestSpManagement.getLogger().trace("finished");
    }
}
