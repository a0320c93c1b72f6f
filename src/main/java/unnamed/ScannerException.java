package unnamed;

import com.android.volley.VolleyError;

/**
 * The error handed to {@link RestResponse.ErrorCallback}: a request that failed or was answered with an error.
 */
@SuppressWarnings("serial")
public class ScannerException extends VolleyError {

    public ScannerException() {
    }

    public ScannerException(Throwable cause) {
        super(cause);
    }
}
