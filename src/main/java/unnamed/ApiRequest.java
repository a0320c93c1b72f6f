/*
 * A Volley request that sends JSON and turns the reply bytes into a JSONObject. Volley parses the
 * reply off the main thread through parseNetworkResponse and then delivers the object through
 * deliverResponse. The URL lives in a field here, so setUrl can change it after construction and
 * getUrl returns the latest value.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * A request whose body (from {@link #getBody()}) and reply are JSON; the reply object goes to the response callback.
 */
public class ApiRequest extends Request<JSONObject> {

    private final RestResponse.ResponseCallback listener;
    private String url;

    public ApiRequest(int method, String url, RestResponse.ResponseCallback listener,
                      final RestResponse.ErrorCallback errorListener) {
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A ScannerException passes through as it is; any other Volley error is wrapped
                // once, so the callback always gets that type.
                errorListener.onError(error instanceof ScannerException ? (ScannerException) error : new ScannerException(error));
            }
        });
        this.url = url;
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        // Volley reads the address through getUrl, so a setUrl call made before the request is
        // sent changes where it goes.
        return url;
    }

    /**
     * Called before each enqueue: the replies of this API are never served from the cache.
     */
    public void prepare() {
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset from the Content-Type header, or UTF-8 when the header
            // names none; for example, the body {"respCode":"100"} becomes a JSONObject with that
            // one key.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A body that is not a JSON object, an empty one included, becomes a ParseError, which
            // reaches the error callback wrapped as a ScannerException.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
