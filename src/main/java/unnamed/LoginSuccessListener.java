/*
 * Handles the server reply to the login request. It reads the JSON status and, on the accepted
 * code, shows a success text and queues the challenge request under a fixed tag; any other status
 * shows the failure dialog.
 */
package unnamed;

import android.util.Log;

import com.beltefen.capturein.AppController;
import com.beltefen.capturein.R;
import com.beltefen.capturein.view.activity.WindowsLoginActivity;

import org.json.JSONObject;

/**
 * Handles the response to the login request
 * and queues the challenge request when the
 * login was accepted.
 */
final public class LoginSuccessListener implements RestResponse.ResponseCallback {
    final WindowsLoginActivity activity;

    public LoginSuccessListener(WindowsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject responseJson = (JSONObject) response;

        Log.wtf("DEBUG", "loginRequest: [" + responseJson.toString() + "]".toString() + " ");

        // A missing or non-numeric resultStatus becomes -1, which takes the failure branch.
        int code = responseJson.optInt("resultStatus", -1);

        if (code == 1200) {
            activity.infoText.setText(activity.getString(R.string.auth_success));
            WindowsLoginActivity.getLogger().trace("Waiting answer from pc.");
            // No challenge request is queued once the activity is finishing, although the success
            // text is still set.
            if (!activity.isFinishing()) {
                AppController.getInstance().enqueueTagged(WindowsLoginActivity.getChallengeRequest(activity), "getChallengeRequestTag");
            }
        } else {
            WindowsLoginActivity.showResultDialog(activity, false);
        }
    }
}
