/*
 * Turns each reply of the async HTTP client into one handleResponse call, whether it arrives as
 * parsed JSON, raw text or a failure. handleResponse decides success from resultStatus, reads
 * resultDescr, marks the finish as requested and then finishes the login. Failures pass null, so
 * they always end as errors with no description.
 */
package unnamed;

import com.beltefen.capturein.services.CinRestLogin;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * Handles the reply to a login or vote: {"resultStatus":"OK"} is a success, and "resultDescr" carries the vote's
 * result code (200/201 counted, 210/211 counted with a warning). Every reply and failure ends the login.
 */
public final class LoginResponseHandler extends JsonHttpResponseHandler {

    private final CinRestLogin login;

    public LoginResponseHandler(CinRestLogin login) {
        this.login = login;
    }

    private void handleResponse(JSONObject response) {
        // Success needs resultStatus to be exactly "OK". A missing key yields null through
        // optString's fallback and counts as an error, and case matters: "ok" is an error.
        boolean error = response == null || !"OK".equals(response.optString("resultStatus", null));
        String description = response == null ? null : response.optString("resultDescr", null);
        CinRestLogin.getLogger().debug("login error: {}, resultDescr: {}", error, description);
        // markFinishRequested runs before finishLogin, so the mark is already set when the login
        // finishes.
        CinRestLogin.markFinishRequested();
        CinRestLogin.finishLogin(login, error, description);
    }

    @Override
    public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
        handleResponse(response);
    }

    @Override
    public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
        try {
            handleResponse(new JSONObject(responseString));
        } catch (Exception e) {
            handleResponse(null);
        }
    }

    @Override
    public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
        CinRestLogin.getLogger().warn("login failed, statusCode: {}", statusCode);
        handleResponse(null);
    }

    @Override
    public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
        CinRestLogin.getLogger().warn("login failed, statusCode: {}", statusCode);
        handleResponse(null);
    }
}
