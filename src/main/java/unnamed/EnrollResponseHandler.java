/*
 * Receives the HTTP response to an enrollment request for a CinRestEnroll and reports the outcome
 * through CinRestEnroll.sendEnrollResult. JSON-object and string successes go to handleResponse,
 * which parses a string body into a JSONObject and counts the call as successful only when its
 * resultStatus field equals "OK". The fields failed and resultOk hold the latest outcome. The
 * boolean sent is true whenever the request failed or the status was not OK; every failure
 * callback and the JSON-array success send true directly.
 */
package unnamed;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.beltefen.capturein.services.CinRestEnroll;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EnrollResponseHandler extends JsonHttpResponseHandler {
    
    final CinRestEnroll enroll;

    public EnrollResponseHandler(final CinRestEnroll aenroll) {
        super();
        // Both flags start false, so before any response neither a failure nor success is
        // recorded.
        failed = false;
        resultOk = false;
        enroll = aenroll;
    }

    @Override
    public void onStart() {
        CinRestEnroll.getLogger().trace("request started");
    }

    /**
     * Takes either a parsed object or a raw string; a non-null string is parsed and used, and
     * receivedJsonObject is then ignored.
     */
    private void handleResponse(final JSONObject receivedJsonObject, final String receivedString) {
        CinRestEnroll.getLogger().debug("started");
        JSONObject receivedObject = null;
        if (receivedString != null) {
            try {
                receivedObject = new JSONObject(receivedString);

            } catch (final Exception e) {
                CinRestEnroll.getLogger().error("could not cast to json object");
            }
        } else {
            receivedObject = receivedJsonObject;
        }
        // A missing or unparseable body counts as a failure and sends true without looking for
        // resultStatus.
        if (receivedObject == null) {
            failed = true;
            CinRestEnroll.setRequestPending();
            CinRestEnroll.sendEnrollResult(enroll, true);
            return;
        }
        // Both flags are reset before the status is read, so values from an earlier response
        // cannot carry into this one.
        resultOk = false;
        failed = false;

        String resultStatus = null;
        CinRestEnroll.getLogger().trace("responseObject: {}", receivedObject.toString());
        try {
            resultStatus = receivedObject.getString("resultStatus");
            CinRestEnroll.getLogger().trace("resultStatus: {}", resultStatus);
        } catch (final JSONException e) {
            CinRestEnroll.getLogger().error("no resultStatus in receivedObject");
        }

        // The comparison is exact and case-sensitive: "ok", any other value, or a missing field
        // leaves resultOk false.
        if (resultStatus != null && resultStatus.equals("OK")) {
            resultOk = true;
        }

        // Example: resultStatus "OK" gives failed false and resultOk true, so false is sent;
        // resultStatus "ERROR" leaves resultOk false, so true is sent.
        final boolean finished = failed || !resultOk;
        // setRequestPending comes before sendEnrollResult here and on every failure path.
        CinRestEnroll.setRequestPending();
        CinRestEnroll.sendEnrollResult(enroll, finished);

        CinRestEnroll.getLogger().trace("finished");
    }

    @Override
    public void onSuccess(final int statusCode, final org.apache.http.Header[] headers, final JSONObject responseObject) {
        CinRestEnroll.getLogger().debug("onSuccess with JSONObject statusCode: {}, responseObject: {}", statusCode, responseObject);
        handleResponse(responseObject, null);
        CinRestEnroll.getLogger().trace("finished");
    }

    @Override
    public void onSuccess(final int statusCode, final org.apache.http.Header[] headers, final JSONArray responseObject) {
        CinRestEnroll.getLogger().debug("onSuccess with JSONArray statusCode: {}, response: {}", statusCode, responseObject);
        failed = false;
        resultOk = false;
        CinRestEnroll.sendEnrollResult(enroll, true);
    }

    @Override
    public void onSuccess(final int statusCode, final org.apache.http.Header[] headers, final String responseString) {
        CinRestEnroll.getLogger().debug("onSuccess with String statusCode: {}, responseString: {}", statusCode, responseString);
        handleResponse(null, responseString);
        CinRestEnroll.getLogger().trace("finished");
    }

    @Override
    public void onFailure(final int statusCode, final org.apache.http.Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
        CinRestEnroll.getLogger().warn("onFailure with JSONObject statusCode: {}, errorResponse: {}, throwable.getMessage(): {}", statusCode, errorResponse, throwable.getMessage());
        failed = true;
        resultOk = false;
        CinRestEnroll.setRequestPending();
        CinRestEnroll.sendEnrollResult(enroll, true);
    }

    @Override
    public void onFailure(final int statusCode, final org.apache.http.Header[] headers, final Throwable throwable, final JSONArray errorResponse) {
        CinRestEnroll.getLogger().warn("onFailure with JSONArray statusCode: {}, errorResponse: {}, throwable.getMessage(): {}", statusCode, errorResponse, throwable.getMessage());
        failed = true;
        resultOk = false;
        CinRestEnroll.setRequestPending();
        CinRestEnroll.sendEnrollResult(enroll, true);
    }

    @Override
    public void onFailure(final int statusCode, final org.apache.http.Header[] headers, final String responseString, final Throwable throwable) {
        CinRestEnroll.getLogger().warn("onFailure with String statusCode: {}, responseString: {}, throwable.getMessage(): {}", statusCode, responseString, throwable.getMessage());
        failed = true;
        resultOk = false;
        CinRestEnroll.setRequestPending();
        CinRestEnroll.sendEnrollResult(enroll, true);
    }

    @Override
    public void onFinish() {
        CinRestEnroll.getLogger().trace("completed request");
        CinRestEnroll.getLogger().trace("finished");
    }
    
    /**
     * True only after a response whose resultStatus was exactly "OK".
     */
    boolean resultOk;
    /**
     * Set by failure callbacks and by a missing or unparseable body.
     */
    boolean failed;
}
