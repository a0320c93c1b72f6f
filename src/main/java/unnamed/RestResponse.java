package unnamed;

/**
 * The callbacks of an {@link ApiRequest}: its JSON reply, or the error that ended it.
 */
public final class RestResponse {

    private RestResponse() {
    }

    public interface ResponseCallback {
        void onResponse(Object response);
    }

    public interface ErrorCallback {
        void onError(ScannerException exception);
    }
}
