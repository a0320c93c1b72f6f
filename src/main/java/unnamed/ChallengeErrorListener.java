/*
 * Reports a failed request on the login activity by putting the error string into its info text,
 * logging the exception message and showing the failure result dialog.
 */
package unnamed;

import com.beltefen.capturein.R;
import com.beltefen.capturein.view.activity.WindowsLoginActivity;

/**
 * Shows an error message and reports a failed
 * authentication when the request fails.
 */
final public class ChallengeErrorListener implements RestResponse.ErrorCallback {
    final WindowsLoginActivity activity;

    public ChallengeErrorListener(WindowsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(ScannerException exception) {
        activity.infoText.setText(activity.getString(R.string.error));
        WindowsLoginActivity.getLogger().error("Error: " + exception.getMessage());
        WindowsLoginActivity.showResultDialog(activity, false);
    }
}
