/*
 * A timer task that calls restartPreviewLater on the scanner screen; it runs on the Timer's own
 * thread, not the main thread.
 */
package unnamed;

import com.beltefen.capturein.CinQRScannerActivity;

import java.util.TimerTask;

/**
 * Reads what the camera sees again.
 */
public final class RetryScanTask extends TimerTask {

    private final CinQRScannerActivity activity;

    public RetryScanTask(CinQRScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CinQRScannerActivity.restartPreviewLater(activity);
    }
}
