package unnamed;

/**
 * Receives the result of a fingerprint authentication.
 */
public interface FingerprintCallback {

    void onFingerprintAuthenticated();

    void onFingerprintError(int code);

    void onFingerprintCancelled();
}
