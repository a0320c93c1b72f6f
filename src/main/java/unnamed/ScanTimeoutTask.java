package unnamed;

import com.beltefen.capturein.CinQRScannerActivity;

import java.util.TimerTask;

/**
 * No code was read in time: the scanner says so and closes.
 */
public final class ScanTimeoutTask extends TimerTask {

    private final CinQRScannerActivity activity;

    public ScanTimeoutTask(CinQRScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CinQRScannerActivity.quitAfterTimeout(activity);
    }
}
