/*
 * Receives the JSON response to a register request and logs it at debug level. It then passes the
 * response, with the stored URL and challenge, to CinRestFidoRegister.startRegistration. A JSON,
 * missing-algorithm or I/O failure in that step is logged with its type and then stops the
 * register with result flag true, so all three failures end the same way.
 */
package unnamed;

import com.beltefen.capturein.services.CinRestFidoRegister;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterResponseCallback implements RestResponse.ResponseCallback {
    final CinRestFidoRegister register;
    final String challenge;
    final String url;

    public RegisterResponseCallback(final CinRestFidoRegister register, final String url, final String challenge) {
        super();
        this.register = register;
        this.url = url;
        this.challenge = challenge;
    }

    @Override
    public final void onResponse(Object result) {
        // The cast is unchecked, so a response that is not a JSONObject throws ClassCastException
        // here instead of reaching stopWithResult.
        JSONObject response = (JSONObject)result;
        CinRestFidoRegister.getLogger().debug("[" + response.toString() + "]");
        try {
            CinRestFidoRegister.startRegistration(this.register, this.url, this.challenge, response);
        } catch (JSONException exception) {
            CinRestFidoRegister.getLogger().error("WebResponse: " + exception.getMessage());
            CinRestFidoRegister.stopWithResult(this.register, true);
        } catch (NoSuchAlgorithmException exception) {
            CinRestFidoRegister.getLogger().error("NoSuchAlgorithmException: " + exception.getMessage());
            CinRestFidoRegister.stopWithResult(this.register, true);
        } catch (IOException exception) {
            CinRestFidoRegister.getLogger().error("IOException: " + exception.getMessage());
            CinRestFidoRegister.stopWithResult(this.register, true);
        }
    }
}
