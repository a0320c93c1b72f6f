/*
 * Handles the server's reply to a FIDO registration by reading its status and stopping the
 * register service with a flag that is true for any status other than 1200.
 */
package unnamed;

import com.beltefen.capturein.services.CinRestFidoRegister;

import org.json.JSONObject;

/**
 * Handles the server's answer to the registration: resultStatus 1200 means the key is registered.
 */
public final class FidoRegisterResponseCallback implements RestResponse.ResponseCallback {

    private final CinRestFidoRegister register;

    public FidoRegisterResponseCallback(CinRestFidoRegister register) {
        this.register = register;
    }

    @Override
    public void onResponse(Object response) {
        // The response must be a JSONObject or the cast throws; a missing or non-numeric field
        // gives -1.
        int status = ((JSONObject) response).optInt("resultStatus", -1);
        CinRestFidoRegister.getLogger().debug("registration resultStatus: {}", status);
        // For example -1 or 1400 pass true, and only 1200 passes false.
        CinRestFidoRegister.stopWithResult(register, status != 1200);
    }
}
