/*
 * On a request error, logs the scanner exception's message at error level, then calls
 * CinRestFidoRegister.stopWithResult with true for the held register.
 */
package unnamed;

import com.beltefen.capturein.services.CinRestFidoRegister;

public final class FidoRegisterErrorCallback implements RestResponse.ErrorCallback {
    final CinRestFidoRegister register;

    public FidoRegisterErrorCallback(CinRestFidoRegister cinRestFidoRegister) {
        super();
        this.register = cinRestFidoRegister;
    }

    @Override
    public void onError(ScannerException scannerException) {
        CinRestFidoRegister.getLogger().error("Error: " + scannerException.getMessage());
        CinRestFidoRegister.stopWithResult(this.register, true);
    }
}
