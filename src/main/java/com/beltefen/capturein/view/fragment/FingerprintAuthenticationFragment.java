/*
 * Shows a fingerprint prompt as a retained, untitled dialog and relays its results to listeners.
 * onCreateView inflates and binds the layout, builds a FingerprintAuthenticator around the system
 * FingerprintManager and the bound views, then draws the current stage. onResume starts listening
 * only in the three prompting stages, and onPause stops listening unconditionally. The
 * authenticator reports back through onAuthenticated, onStageChanged and onError, which update the
 * stage field and forward results to the enroll view and the callback. setCryptoObject may be
 * called before or after the view exists; if the authenticator is already listening, it restarts
 * with the new object.
 */
package com.beltefen.capturein.view.fragment;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.FieldAnnotation;
import unnamed.ButterKnife;
import unnamed.FingerprintCallback;
import unnamed.FingerprintAuthenticator;
import unnamed.LockScreenCallback;
import javax.inject.Inject;
import unnamed.MethodMarker;
import unnamed.ReflectiveLoader;

@TargetApi(23)
public class FingerprintAuthenticationFragment extends DialogFragment
        implements FingerprintAuthenticator.AuthenticatorCallback {
    public static final Logger logger = LoggerFactory.getLogger(FingerprintAuthenticationFragment.class);
    @FieldAnnotation
    TextView tvFingerprintDescription;
    @FieldAnnotation
    TextView tvFingerprintStatus;
    @FieldAnnotation
    ImageView ivFingerprint;
    @FieldAnnotation
    Button mCancelButton;
    @FieldAnnotation
    Button mStopUsingButton;
    @FieldAnnotation
    View rv_fingerprint_container;
    private FingerprintManager fingerprintManager;
    private FingerprintManager.CryptoObject cryptoObject;
    public FingerprintCallback callback;
    /**
     * This listener is notified before callback on success and on error, and both calls are
     * skipped while it is null.
     */
    private LockScreenCallback fingerprintEnrollView;
    private FingerprintAuthenticator.AuthenticationHelper authenticationHelper;
    private FingerprintAuthenticator authenticator;
    /**
     * This is the current stage. The constructor sets it to FINGERPRINT, and onStageChanged
     * replaces it only with non-null values. It decides both the view state drawn by
     * updateViewForStage and whether onResume starts listening.
     */
    public FingerprintAuthenticationFragment.FingerprintStage stage;

    @Inject
    public FingerprintAuthenticationFragment() {
        this.stage = FingerprintAuthenticationFragment.FingerprintStage.FINGERPRINT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.trace("started");
        // Retaining the instance keeps stage, cryptoObject and callback across configuration
        // changes instead of recreating the fragment.
        this.setRetainInstance(true);
        this.setStyle(STYLE_NO_TITLE, 2131362000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("started");
        View inflatedView = inflater.inflate(2130968634, container, false);
        ButterKnife.bind(this, inflatedView);
        // getSystemService(Class) and FingerprintManager exist from API 23 on, which matches the
        // class's TargetApi.
        this.fingerprintManager = this.getActivity().getSystemService(FingerprintManager.class);
        this.authenticationHelper = new FingerprintAuthenticator.AuthenticationHelper(this.fingerprintManager);
        // The authenticator receives the bound views, so ButterKnife.bind above must run first or
        // it would get null fields. This fragment is passed in as the AuthenticatorCallback.
        this.authenticator = new FingerprintAuthenticator(this.authenticationHelper.manager, this.ivFingerprint,
                this.tvFingerprintStatus, this, this.mStopUsingButton, this.mCancelButton,
                this.tvFingerprintDescription, (byte) 0);
        // Drawing the stored stage means a retained fragment that recreates its view shows the
        // same state it had before.
        this.updateViewForStage();
        return inflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.trace("started");
        // Listening starts only in the three prompting stages, so resuming in FINGERPRINT_SUCCESS
        // or either error stage leaves the sensor idle. cryptoObject is still null here if
        // setCryptoObject has not been called.
        if((this.stage == FingerprintAuthenticationFragment.FingerprintStage.FINGERPRINT) ||
                (this.stage == FingerprintAuthenticationFragment.FingerprintStage.FINGERPRINT_CONDITIONING) ||
                (this.stage == FingerprintAuthenticationFragment.FingerprintStage.NEW_FINGERPRINT_ENROLLED)) {
            this.authenticator.start(this.cryptoObject);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        logger.trace("started");
        // This stop pairs with the start in onResume, so the sensor is not held while the dialog
        // is paused.
        this.authenticator.stop();
    }

    public final void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        logger.trace("started");
        this.cryptoObject = cryptoObject;
        // Before onCreateView the authenticator is null, so the object is only stored and onResume
        // passes it later. When the authenticator is already listening, calling stop and then
        // start makes the running session use the new object.
        if(this.authenticator != null && this.authenticator.listening) {
            this.authenticator.stop();
            this.authenticator.start(this.cryptoObject);
        }

    }

    @Override
    public final void onAuthenticated() {
        logger.trace("onAuthenticated started");
        // The enroll view is told first, then the callback. Each is skipped when null, so with
        // neither set a success only logs.
        if(this.fingerprintEnrollView != null) {
            logger.trace("mFingerprintEnrollView");
            this.fingerprintEnrollView.onFingerprintEnrolled();
        }

        if(this.callback != null) {
            logger.trace("mFingerprintAuthenticationView");
            this.callback.onFingerprintAuthenticated();
        }

    }

    @Override
    public final void onStageChanged(FingerprintAuthenticationFragment.FingerprintStage stageNew) {
        // A null stage keeps the previous stage but still triggers a redraw below.
        if(stageNew != null) {
            logger.trace("started");
            this.stage = stageNew;
        }

        // When the fragment is not added, the redraw is skipped and onCreateView draws the stored
        // stage later.
        if(this.isAdded()) {
            this.updateViewForStage();
        }

    }

    @Override
    public final void onError(int code) {
        // The error code goes unchanged to both listeners, in the same order as onAuthenticated.
        // The stage is not touched here.
        if(this.fingerprintEnrollView != null) {
            this.fingerprintEnrollView.onFingerprintError(code);
        }

        if(this.callback != null) {
            this.callback.onFingerprintError(code);
        }

    }

    @MethodMarker
    public void switchToPinClicked() {
        logger.trace("cancel button clicked");
        // Dismissing is the whole action; neither listener is notified by this method.
        this.dismiss();
    }


    /**
     * Holds the value returned by the first reflective call in stopAsking, and stays null if that
     * call fails.
     */
    private Object adapter = null;

    @MethodMarker
    public void stopAsking() {
        try {
            logger.trace("stopAsking button clicked");
            try {
                Context context = getActivity().getApplicationContext();

                try {
                    Class<?> loadedClass = ReflectiveLoader.forName(decodeString(0, (byte) 0, (byte) 0));
                    Method method = loadedClass.getMethod("\u02ca", Context.class);
                    adapter = method.invoke(null, context);

                } catch (Throwable t) {
                    // Rethrows the cause of the caught throwable; for a failing invoke, that cause
                    // is the exception raised inside the target method.
                    throw t.getCause();
                }

            } catch (Exception e) {
                logger.error ("could not get adapter");
            }


            try {
                Class<?> loadedClass = ReflectiveLoader.forName(decodeString(0, (byte)0, (byte)0));
                Method method = loadedClass.getMethod("\u02b9");
                method.invoke(null);
            } catch (Throwable t) {
                throw t.getCause();
            }


            this.dismiss();
        } catch (Throwable thrown) {
            // rethrow lets any throwable, checked or not, leave a method that declares none.
            throw rethrow(thrown);
        }
    }

    private static int decodeSeed = 160;
    /**
     * Holds the step values read by decodeString, where each character after the first adds the
     * next byte to the previous character's code.
     */
    private static final byte[] encodedStrings = {109, -3, -26, -90};

    /**
     * Sets the description, status text, icon, tint and button visibility for the current stage. A
     * case leaves untouched any view it does not mention. For example, after
     * FINGERPRINT_CONDITIONING hides mCancelButton, switching back to FINGERPRINT does not show it
     * again.
     */
    private void updateViewForStage() {
        logger.trace("started, mStage: {}", this.stage);
        switch(this.stage) {
            case FINGERPRINT:
                logger.trace("fingerprint");
                this.tvFingerprintDescription.setText(2131230929);
                this.ivFingerprint.setImageResource(2130837619);
                // Applies an opaque mid-grey (128, 128, 128) tint with SRC_ATOP, so only the
                // icon's own pixels turn grey. The success and too-many cases clear the tint with
                // null.
                this.ivFingerprint.setColorFilter(Color.argb(255, 128, 128, 128), PorterDuff.Mode.SRC_ATOP);
                this.tvFingerprintStatus.setText(2131230933);
                // In the plain prompt only the cancel path is offered, so the stop button is both
                // hidden and disabled.
                this.mStopUsingButton.setVisibility(View.GONE);
                this.mStopUsingButton.setEnabled(false);
                break;
            case FINGERPRINT_CONDITIONING:
                logger.trace("conditioning");
                this.tvFingerprintDescription.setText(2131230935);
                this.tvFingerprintDescription.setTextColor(this.getResources().getColor(2131624014, null));
                this.tvFingerprintStatus.setText(2131230938);
                this.ivFingerprint.setImageResource(2130837619);
                this.ivFingerprint.setColorFilter(Color.argb(255, 128, 128, 128), PorterDuff.Mode.SRC_ATOP);
                this.mCancelButton.setVisibility(View.GONE);
                this.mStopUsingButton.setText(2131230930);
                this.mStopUsingButton.setVisibility(View.VISIBLE);
                this.mStopUsingButton.setEnabled(true);
                break;
            case NEW_FINGERPRINT_ENROLLED:
                logger.trace("enroll");
                this.tvFingerprintDescription.setText(2131230936);
                this.tvFingerprintStatus.setText(2131230938);
                this.ivFingerprint.setImageResource(2130837619);
                this.ivFingerprint.setColorFilter(Color.argb(255, 128, 128, 128), PorterDuff.Mode.SRC_ATOP);
                this.mCancelButton.setVisibility(View.GONE);
                this.mStopUsingButton.setText(2131230930);
                this.mStopUsingButton.setVisibility(View.VISIBLE);
                this.mStopUsingButton.setEnabled(true);
                break;
            case FINGERPRINT_ERROR_GENERIC:
                // A generic error leaves every view as it was.
                break;
            case FINGERPRINT_ERROR_TOOMANY:
                logger.trace("error too many attempts");
                this.tvFingerprintDescription.setText(2131230960);
                this.tvFingerprintDescription.setTextColor(this.getResources().getColor(2131624014, null));
                this.tvFingerprintStatus.setText(2131230932);
                this.ivFingerprint.setImageResource(2130837618);
                this.ivFingerprint.setColorFilter(null);
                this.mCancelButton.setVisibility(View.GONE);
                this.mStopUsingButton.setVisibility(View.GONE);
                break;
            case FINGERPRINT_SUCCESS:
                logger.trace("success");
                this.tvFingerprintDescription.setText(2131230909);
                this.tvFingerprintDescription.setTextColor(this.getResources().getColor(2131624014, null));
                this.tvFingerprintStatus.setText(2131230941);
                this.ivFingerprint.setImageResource(2130837620);
                this.ivFingerprint.setColorFilter(null);
                this.mCancelButton.setVisibility(View.GONE);
                this.mStopUsingButton.setVisibility(View.GONE);
        }

    }

    // Decodes an entry of encodedStrings.
    private static String decodeString(int index, byte startX, byte startY)
    {
        byte[] encoded = encodedStrings;
        // The result has startX*4+1 characters. The first character is value itself, and each
        // later one adds the byte at offset, which starts at 4 - startY*4 and advances by one per
        // step.
        int offset = 4 - startY * 4;
        int value = 5568 - index * 4;
        int position = 0;
        int length = startX * 4 + 1;
        char[] chars = new char[length];
        int last = length - 1;
        if (encoded == null)
        {
            value += last;
            offset++;
        }
        for (;;)
        {
            chars[position] = (char)value;
            // The post-increment compares the old position, so the loop fills exactly length
            // characters and reads length-1 bytes from the table.
            if (position++ == last) {
                break;
            }
            value += encoded[offset];
            offset++;
        }
        return new String(chars);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because the cast is unchecked, the throwable leaves with its own type. The
        // RuntimeException return type exists only so callers can write throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * These are the stages reported through onStageChanged; both updateViewForStage and onResume
     * switch on them.
     */
    public enum FingerprintStage {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
        FINGERPRINT_CONDITIONING,
        FINGERPRINT_SUCCESS,
        FINGERPRINT_ERROR_TOOMANY,
        FINGERPRINT_ERROR_GENERIC
    }
}
