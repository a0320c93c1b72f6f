package unnamed;

/**
 * Receives the result of enrolling a fingerprint for unlocking.
 */
public interface LockScreenCallback {

    void onFingerprintEnrolled();

    void onFingerprintError(int code);
}
