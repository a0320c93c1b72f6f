/*
 * Passes the PC's reply to the login screen's challenge-response handler; the reply is cast to
 * JSONObject, so any other response type fails with ClassCastException.
 */
package unnamed;

import com.beltefen.capturein.view.activity.WindowsLoginActivity;

import org.json.JSONObject;

/**
 * The PC answered the signed challenge.
 */
public final class PostChallengeSuccessListener implements RestResponse.ResponseCallback {

    private final WindowsLoginActivity activity;

    public PostChallengeSuccessListener(WindowsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        WindowsLoginActivity.onPostChallengeResponse(activity, (JSONObject) response);
    }
}
