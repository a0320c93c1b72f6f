/*
 * Handles the async client's reply to a revoke call. Object and string successes go through
 * handleResponse, which parses the body, accepts only respCode "100", and calls
 * markRevokeRequested before reporting. An array success and the three failure callbacks report
 * failure directly without parsing the body. The failed flag lives on the handler instance, and
 * nothing resets it.
 */
package unnamed;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.beltefen.capturein.services.CinRestRevoke;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the revoke reply; every success and failure path reports through
 * CinRestRevoke.handleFinish. onFinish may run before them, so it reports nothing.
 */
public final class RevokeResponseHandler extends JsonHttpResponseHandler {
    final CinRestRevoke revoke;
    /**
     * Set by the failure callbacks, by an unreadable response and by a refused revoke.
     */
    boolean failed = false;

    public RevokeResponseHandler(CinRestRevoke revoke) {
        this.revoke = revoke;
    }

    @Override
    public final void onStart() {
        CinRestRevoke.getLogger().debug("started");
    }

    /**
     * A non-null receivedString wins over receivedObject, which is used only when the string is null.
     */
    private void handleResponse(JSONObject receivedObject, String receivedString) {
        CinRestRevoke.getLogger().debug("started");
        // Stays null when the string source fails to parse or when the object source is null.
        JSONObject json = null;

        // For example, the string {"respCode":"100"} parses to an object, while the string oops
        // throws, is logged, and leaves json null.
        if (receivedString != null) {
            try {
                json = new JSONObject(receivedString);
            } catch (Exception ignored) {
                CinRestRevoke.getLogger().error("could not cast to json object");
            }
        } else {
            json = receivedObject;
        }

        // A missing or unreadable body records the request and reports failure without looking for
        // a respCode.
        if (json == null) {
            failed = true;
            CinRestRevoke.markRevokeRequested();
            CinRestRevoke.handleFinish(revoke, true);

            return;
        }

        boolean success = false;
        String respCode = null;

        try {
            // getString throws when the key is absent, which leaves respCode null so the reply
            // counts as a failure.
            respCode = json.getString("respCode");
            CinRestRevoke.getLogger().trace("respCode: {}", respCode);
        } catch (JSONException ignored) {
            CinRestRevoke.getLogger().error("no respCode in receivedObject");
        }

        // "100" is the only response code treated as a successful revoke
        if (respCode != null && respCode.equals("100")) {
            success = true;
        }

        // The OR keeps any earlier failure: if failed is already true, a reply of "100" still
        // reports failure, and for example "200" turns a clean handler to failed.
        failed = failed || !success;
        CinRestRevoke.markRevokeRequested();
        CinRestRevoke.handleFinish(revoke, failed);

        CinRestRevoke.getLogger().trace("finished");
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
        CinRestRevoke.getLogger().debug("onSuccess with JSONObject statusCode: {}, responseObject: {}", statusCode, responseObject);

        // Passing a null string makes handleResponse use the object; a null object then counts as
        // an unreadable body.
        handleResponse(responseObject, null);

        CinRestRevoke.getLogger().trace("finished");
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        CinRestRevoke.getLogger().warn("onSuccess with JSONArray statusCode: {}, response: {}", statusCode, response);
        // An array reply is not inspected; it counts as a failure and skips markRevokeRequested.
        CinRestRevoke.handleFinish(revoke, true);

        CinRestRevoke.getLogger().trace("finished");
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        CinRestRevoke.getLogger().debug("onSuccess with String statusCode: {}, responseString: {}", statusCode, responseString);

        // Passing a null object makes handleResponse parse this string instead.
        handleResponse(null, responseString);

        CinRestRevoke.getLogger().trace("finished");
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        CinRestRevoke.getLogger().warn("onFailure with JSONObject statusCode: {}, errorResponse: {}, throwable.getMessage(): {}", statusCode, errorResponse, throwable.getMessage());
        // Failure callbacks report without calling markRevokeRequested, unlike the handleResponse
        // paths.
        failed = true;
        CinRestRevoke.handleFinish(revoke, failed);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        CinRestRevoke.getLogger().warn("onFailure with JSONArray statusCode: {}, errorResponse: {}, throwable.getMessage(): {}", statusCode, errorResponse, throwable.getMessage());
        failed = true;
        CinRestRevoke.handleFinish(revoke, failed);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        CinRestRevoke.getLogger().warn("onFailure with String statusCode: {}, responseString: {}, throwable.getMessage(): {}", statusCode, responseString, throwable.getMessage());
        failed = true;
        CinRestRevoke.handleFinish(revoke, failed);
    }

    @Override
    public final void onFinish() {
        CinRestRevoke.getLogger().trace("started");

        // The JSON reply is parsed on a background thread, so this can run before the success or
        // failure callback, which report the outcome.

        CinRestRevoke.getLogger().debug("finished");
    }
}
