/*
 * Funnels all four callbacks of the async HTTP client into handleResponse. A success passes the
 * parsed JSON, or tries to parse a string body; a failure logs the status code and passes null.
 * handleResponse reads respCode, clears the service's post error only on "100", and in every case
 * then calls markRequestPending and completeCertFetchOf.
 */
package unnamed;

import com.beltefen.capturein.services.CinRestCertificateFetchService;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * Handles the reply to an authorize request: respCode "100" means the server accepted the identity's key and will
 * issue its certificate. Every reply, and every failure, ends the request and goes on with the next identity.
 */
public final class CertResponseHandler extends JsonHttpResponseHandler {

    private final CinRestCertificateFetchService service;

    public CertResponseHandler(CinRestCertificateFetchService service) {
        this.service = service;
    }

    private void handleResponse(JSONObject response) {
        // optString with a null default gives null when the key is missing, so a null reply logs
        // null and is not counted as accepted; a numeric 100 is read as the string "100".
        String respCode = response == null ? null : response.optString("respCode", null);
        CinRestCertificateFetchService.getLogger().debug("authorize respCode: {}", respCode);
        // The constant comes first, so a null respCode compares false without a separate check.
        if ("100".equals(respCode)) {
            CinRestCertificateFetchService.clearPostError(service);
        }
        // These two calls run on every path, success or failure, always in this order.
        CinRestCertificateFetchService.markRequestPending();
        CinRestCertificateFetchService.completeCertFetchOf(service);
    }

    @Override
    public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
        handleResponse(response);
    }

    @Override
    public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
        try {
            // A string body that is empty or not JSON is handled as a failure with no response.
            handleResponse(new JSONObject(responseString));
        } catch (Exception e) {
            handleResponse(null);
        }
    }

    @Override
    public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
        CinRestCertificateFetchService.getLogger().warn("authorize failed, statusCode: {}", statusCode);
        handleResponse(null);
    }

    @Override
    public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
        CinRestCertificateFetchService.getLogger().warn("authorize failed, statusCode: {}", statusCode);
        handleResponse(null);
    }
}
