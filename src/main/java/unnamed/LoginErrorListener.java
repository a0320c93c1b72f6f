/*
 * Passes a failed request's ScannerException to the login activity's static onVolleyError,
 * together with the activity held since construction, and does no handling of its own.
 */
package unnamed;

import com.beltefen.capturein.view.activity.WindowsLoginActivity;

/**
 * The login request to the PC failed.
 */
public final class LoginErrorListener implements RestResponse.ErrorCallback {

    private final WindowsLoginActivity activity;

    public LoginErrorListener(WindowsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(ScannerException exception) {
        WindowsLoginActivity.onVolleyError(activity, exception);
    }
}
