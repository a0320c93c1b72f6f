/*
 * Runs one fingerprint authentication at a time for a screen and turns the sensor's callbacks into
 * status text and calls on an AuthenticatorCallback. start begins listening with a crypto object
 * and a fresh CancellationSignal, and stop cancels it. Success and errors clear the listening
 * flag, while a finger that is not recognised or a help message only changes the status text and
 * leaves the sensor listening. A cancel error ends listening without any callback.
 */
package unnamed;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltefen.capturein.view.fragment.FingerprintAuthenticationFragment.FingerprintStage;

/**
 * Listens to the fingerprint sensor for one authentication with a crypto object, and reports its result: a
 * recognised finger, a finger not recognised (shown in the status text), or an error (too many attempts).
 */
public final class FingerprintAuthenticator extends FingerprintManager.AuthenticationCallback {

    /**
     * The fragment that shows the authentication.
     */
    public interface AuthenticatorCallback {
        /**
         * Called after the stage has been set to FINGERPRINT_SUCCESS.
         */
        void onAuthenticated();

        void onStageChanged(FingerprintStage stage);

        /**
         * Receives the framework's error code for every error except a cancellation.
         */
        void onError(int code);
    }

    /**
     * Holds the fingerprint manager of the screen.
     */
    public static final class AuthenticationHelper {
        /**
         * Used by the screen that creates the authenticator; this class holds its own manager
         * reference.
         */
        public final FingerprintManager manager;

        public AuthenticationHelper(FingerprintManager manager) {
            this.manager = manager;
        }
    }

    private final FingerprintManager manager;
    private final TextView status;
    private final AuthenticatorCallback callback;
    /**
     * Non-null only between start and stop.
     */
    private CancellationSignal cancellation;
    /**
     * Set by start and cleared by stop, by success and by any error; a failed match leaves it
     * true.
     */
    public boolean listening;

    public FingerprintAuthenticator(FingerprintManager manager, ImageView icon, TextView status,
                                    AuthenticatorCallback callback, Button stop, Button cancel, TextView description,
                                    byte unused) {
        this.manager = manager;
        this.status = status;
        this.callback = callback;
    }

    public void start(FingerprintManager.CryptoObject cryptoObject) {
        // Without a manager, sensor hardware or enrolled fingerprints, start returns without
        // listening and leaves the listening flag as it was.
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            return;
        }
        cancellation = new CancellationSignal();
        listening = true;
        // Flags are 0 and no handler is given; the result arrives through the callbacks below.
        manager.authenticate(cryptoObject, cancellation, 0, this, null);
    }

    public void stop() {
        if (cancellation != null) {
            // The framework may report the cancel as FINGERPRINT_ERROR_CANCELED, which the error
            // handler drops.
            cancellation.cancel();
            cancellation = null;
        }
        listening = false;
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        listening = false;
        callback.onStageChanged(FingerprintStage.FINGERPRINT_SUCCESS);
        callback.onAuthenticated();
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger that was not recognised is not an error: the sensor keeps listening and only
        // the status text changes.
        status.setText(com.beltefen.capturein.R.string.fingerprint_not_recognized);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // Help messages from the framework are shown as given.
        status.setText(helpString);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        listening = false;
        // A cancellation, such as one caused by stop, ends without a stage change or an onError
        // call.
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            return;
        }
        // Lockout after too many attempts is shown as a stage; other errors put the framework's
        // message in the status text instead.
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            callback.onStageChanged(FingerprintStage.FINGERPRINT_ERROR_TOOMANY);
        } else {
            status.setText(errString);
        }
        // Both lockout and other errors reach onError with their code.
        callback.onError(errorCode);
    }
}
