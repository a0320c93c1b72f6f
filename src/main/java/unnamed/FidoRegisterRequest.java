/*
 * Builds an ApiRequest that sends a UafMessage as JSON, passing 1, the URL and both callbacks to
 * the superclass; the body is serialized again on each getBody call.
 */
package unnamed;

import com.beltefen.capturein.services.CinRestFidoRegister;

public final class FidoRegisterRequest extends ApiRequest {
    final CinRestFidoRegister register;
    final UafMessage callback;

    public FidoRegisterRequest(CinRestFidoRegister register, String requestUrl, RestResponse.ResponseCallback listener, FidoRegisterErrorCallback errorCallback, UafMessage callback2) {
        super(1, requestUrl, listener, errorCallback);

        this.register = register;
        callback = callback2;
    }

    @Override
    public final byte[] getBody() {
        CinRestFidoRegister.getLogger().trace((new JsonConverter()).toJson(callback));
        // The message is serialized twice, once for the trace log and once for the body, and
        // getBytes() uses the platform default charset.
        return (new JsonConverter()).toJson(callback).getBytes();
    }
}
