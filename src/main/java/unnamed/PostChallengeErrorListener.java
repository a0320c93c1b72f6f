package unnamed;

import com.beltefen.capturein.view.activity.WindowsLoginActivity;

/**
 * The signed challenge could not be posted to the PC.
 */
public final class PostChallengeErrorListener implements RestResponse.ErrorCallback {

    private final WindowsLoginActivity activity;

    public PostChallengeErrorListener(WindowsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(ScannerException exception) {
        WindowsLoginActivity.onVolleyError(activity, exception);
    }
}
