/*
 * When a Windows revoke request fails, logs the error message and reports completion to the revoke
 * service with true, so a failed request still ends with a completion call.
 */
package unnamed;

import com.beltefen.capturein.services.CinRestWinRevoke;

/**
 * The Windows revoke request failed.
 */
public final class Serializer implements RestResponse.ErrorCallback {

    private final CinRestWinRevoke revoke;

    public Serializer(CinRestWinRevoke revoke) {
        this.revoke = revoke;
    }

    @Override
    public void onError(ScannerException exception) {
        CinRestWinRevoke.getLogger().error("Error: " + exception.getMessage());
        CinRestWinRevoke.sendCompletion(revoke, true);
    }
}
