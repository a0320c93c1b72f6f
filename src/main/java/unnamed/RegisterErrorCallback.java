/*
 * On a request error, logs the exception message at error level, then calls stopWithResult with
 * true for the held register instance.
 */
package unnamed;

import com.beltefen.capturein.services.CinRestFidoRegister;

public final class RegisterErrorCallback implements RestResponse.ErrorCallback {
    final CinRestFidoRegister register;

    public RegisterErrorCallback(final CinRestFidoRegister register) {
        super();
        this.register = register;
    }

    @Override
    public void onError(final ScannerException scannerException) {
        CinRestFidoRegister.getLogger().error("Error: " + scannerException.getMessage());
        CinRestFidoRegister.stopWithResult(this.register, true);
    }
}
