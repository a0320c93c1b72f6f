/*
 * Runs a three-step PIN change: each PIN submitted by the PinInputFragment arrives in
 * onPinEntered, where the state field decides whether it is kept as the current PIN, turned into
 * the new PIN, or compared as the confirmation. Each entry first loads a security module by
 * reflection; that module converts the new and confirmation PINs, so the two are compared in
 * converted form. On a match, a PinCheckTask gets the current PIN and the raw confirmation PIN,
 * runs on the io scheduler, and reports on the main thread through SuccessCallback or
 * ErrorCallback. showDialog is the single place where alerts appear, and it first closes any alert
 * or progress dialog already showing.
 */
package com.beltefen.capturein.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.beltefen.capturein.R;
import com.beltefen.capturein.view.fragment.PinInputFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AndroidSchedulers;
import unnamed.ButterKnife;
import unnamed.CurrentPinCancelListener;
import unnamed.ErrorCallback;
import unnamed.NewPinCancelListener;
import unnamed.Observable;
import unnamed.OperatorObserveOn;
import unnamed.OperatorSubscribeOn;
import unnamed.PinCheckTask;
import unnamed.PinEntryListener;
import unnamed.ReflectiveLoader;
import unnamed.ScalarSynchronousObservable;
import unnamed.Scheduler;
import unnamed.Schedulers;
import unnamed.Subscription;
import unnamed.SuccessCallback;
import unnamed.ActionSubscriber;

/**
 * Activity that handles the changing of the pin.
 * <p>
 * The basic procedure is:
 * <ul>
 *     <li>Get the current PIN</li>
 *     <li>Get the new PIN</li>
 *     <li>Get the "confirm" PIN, show error if it does not match the new PIN we got before</li>
 *     <li>Check the PINs in the background and show the result in a dialog</li>
 * </ul>
 * PINs shorter than four characters are rejected at every step.
 * </p>
 *
 */
public class ChangePinActivity extends AppCompatActivity implements PinEntryListener {

    /**
     * Byte table that decrypt reads; each byte is added to the running character value to give the
     * next character.
     */
    private static final byte[] encryptedStrings = {26, 103, 71, -65};
    private static int decryptKey = 255;

    /**
     * Security module instance, loaded by reflection.
     */
    private Object securityManager = null;
    /**
     * Stores the PIN that was entered for Step 1 in {@link #onPinEntered(String)}.
     */
    private String currentPin = "";
    /**
     * Stores the processed form of the new pin entered in for Step 2 in {@link #onPinEntered(String)}.
     */
    private String newPin = "";

    //for drawing the pin security ui and handling pin interactions
    private PinInputFragment pinInputFragment;

    /**
     * Dialog for displaying messages.
     */
    private AlertDialog alertDialog;

    /**
     * Shown while the PIN check runs in the background; showDialog closes it, so any result or
     * error alert replaces it.
     */
    private ProgressDialog progressDialog;

    /**
     * Reloaded on every onResume rather than once in onCreate; code outside the class reads it
     * through getPreferences.
     */
    public SharedPreferences preferences;

    /**
     * Used for handling cancellation logic of the {@link PinCheckTask} Rx subscription.
     */
    private Subscription subscription;
    private static final Logger LOG = LoggerFactory.getLogger(ChangePinActivity.class);

    /**
     * Stores the state of the activity.
     */
    private int state = PinStep.CURRENT_PIN;

    /**
     * State values stored by {@link #state}.
     */
    public static final class PinStep {
        /**
         * Steps run in ascending order; onPinEntered moves CURRENT_PIN to NEW_PIN to CONFIRM_PIN
         * and only ever goes back from CONFIRM_PIN to NEW_PIN.
         */
        public static final int CURRENT_PIN = 1;
        public static final int NEW_PIN = 2;
        public static final int CONFIRM_PIN = 3;
        private static final int[] VALUES = {CURRENT_PIN, NEW_PIN, CONFIRM_PIN};

        public static int[] values() {
            // Returns a copy, so a caller cannot change the shared VALUES array.
            return (int[]) VALUES.clone();
        }

        protected PinStep() {
        }
    }

    /**
     * Static accessors like this let code outside the class reach private members; this one shows
     * a non-cancelable alert whose OK button runs CurrentPinCancelListener.
     */
    public static void showCurrentPinError(ChangePinActivity activity) {
        activity.showDialog(R.string.alert_dialog_warning_title,
            R.string.current_pin_wrong_key_0, new CurrentPinCancelListener(activity), false);
    }

    public static SharedPreferences getPreferences(ChangePinActivity activity) {
        return activity.preferences;
    }

    public static Object getSecurityManager(ChangePinActivity activity) {
        return activity.securityManager;
    }

    /**
     * Same pattern as showCurrentPinError, with the new-PIN title and message and a
     * NewPinCancelListener on OK.
     */
    public static void showNewPinError(ChangePinActivity activity) {
        activity.showDialog(R.string.new_pin_wrong_title,
            R.string.new_pin_wrong_key_1, new NewPinCancelListener(activity), false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_changepin);
        ButterKnife.bind(this);
        // Initialize pin UI.
        pinInputFragment = PinInputFragment.newInstance();
        // The fragment reports entries and cancels back through this listener, so it has to be set
        // before the fragment is added.
        pinInputFragment.pinListener = this;
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.activity_changepin_content_frame, pinInputFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        updateTitle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the activity, so a half-done change is dropped and the next
        // visit starts again at CURRENT_PIN.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The subscription exists only after a confirmation matched; unsubscribing stops the
        // callbacks from reaching a destroyed activity.
        if (subscription != null)
            subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public final void onPinEntered(final String pin) {
        try {
            // A PIN of 0 to 3 characters shows a cancelable alert and returns before any state
            // change, so the step stays the same and the fragment's entry is not cleared.
            if (pin.length() < 4) {
                showDialog(R.string.alert_dialog_pin_unsupported_title,
                    R.string.alert_dialog_pin_unsupported_msg, null, true);
                return;
            }
            // The security module is loaded and called by reflection.
            Context applicationContext = getApplicationContext();
            Object loadedManager;
            try {
                Object[] args = {applicationContext};
                loadedManager = ReflectiveLoader.forName(decrypt((byte) 0, (byte) 0, (short) 0))
                        .getMethod("\u02ca", Context.class).invoke(null, args);
            } catch (Throwable e) {
                throw e.getCause();
            }
            securityManager = loadedManager;
            boolean needRestore = false;
            if (state == PinStep.CURRENT_PIN) {
                LOG.debug("got current pin for change");
                // Kept raw, unlike the new PIN, because it goes to PinCheckTask unchanged.
                currentPin = pin;
            }
            if (state == PinStep.NEW_PIN) {
                LOG.debug("got new pin - first round");
                Object manager = securityManager;
                String processedPin;
                try {
                    Object[] args = {pin};
                    processedPin = (String) ReflectiveLoader.forName(decrypt((byte) 0, (byte) 0, (short) 0))
                            .getMethod("\u0971", String.class).invoke(manager, args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                newPin = processedPin;
            }
            if (state == PinStep.CONFIRM_PIN) {
                LOG.debug("got new pin - second round");
                Object manager = securityManager;
                Object processedPin;
                try {
                    Object[] args = {pin};
                    // The confirmation gets the same conversion as the new PIN, so equals compares
                    // converted values; for example, two identical entries give two equal results
                    // and the check starts.
                    processedPin = ReflectiveLoader.forName(decrypt((byte) 0, (byte) 0, (short) 0))
                            .getMethod("\u0971", String.class).invoke(manager, args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                if (newPin.equals(processedPin)) {
                    LOG.trace("new pin entry successful");

                    // Show in progress dialog
                    progressDialog = ProgressDialog.show(ChangePinActivity.this, getString(R.string.pin_check_progress_title),
                            getString(R.string.pin_check_progress_msg), true);
                    // Captured in a final local so the task gets the value held at this moment.
                    final String copyOfCurrentPin = currentPin;
                    // Define the task
                    final Observable validator = Observable.create(new PinCheckTask(this, copyOfCurrentPin, pin));
                    // Run the task on the background scheduler
                    final Scheduler backgroundScheduler = Schedulers.io();
                    final Observable subscribedOn;
                    // The task is first set to subscribe on the io scheduler, so its work leaves
                    // the UI thread; the scalar branch uses that type's own scheduling shortcut.
                    if (validator instanceof ScalarSynchronousObservable) {
                        subscribedOn = ((ScalarSynchronousObservable) validator).scalarScheduleOn(backgroundScheduler);
                    } else {
                        subscribedOn = Observable.just(validator).lift(new OperatorSubscribeOn<>(backgroundScheduler));
                    }
                    // Deliver the result on the main thread
                    final Scheduler mainScheduler = AndroidSchedulers.mainThread();
                    final Observable pins;
                    // Results are then observed on the Android main thread, so both callbacks can
                    // touch views and dialogs.
                    if (subscribedOn instanceof ScalarSynchronousObservable) {
                        pins = ((ScalarSynchronousObservable) subscribedOn).scalarScheduleOn(mainScheduler);
                    } else {
                        pins = subscribedOn.lift(new OperatorObserveOn<>(mainScheduler));
                    }
                    final SuccessCallback onSuccess = new SuccessCallback(this);
                    final ErrorCallback onError = new ErrorCallback(this);
                    // Kept so onDestroy can cancel the check.
                    subscription = Observable.subscribe(new ActionSubscriber(pins, onError, onSuccess), pins);
                } else {
                    LOG.warn("new PIN does not match");

                    showDialog(R.string.alert_dialog_warning_title,
                        R.string.pin_mismatch, null, true);

                    // needRestore stops the step advance below, so a mismatch sends the user back
                    // to NEW_PIN rather than on to CONFIRM_PIN.
                    needRestore = true;
                    // go back to entering the new pin
                    state = PinStep.NEW_PIN;
                }
            }
            // CONFIRM_PIN has no advance branch: after a match the state stays there while the
            // background check runs.
            if (!needRestore) {
                if (state == PinStep.CURRENT_PIN) {
                    state = PinStep.NEW_PIN;
                } else if (state == PinStep.NEW_PIN) {
                    state = PinStep.CONFIRM_PIN;
                }
            }
            // Clear the entered pin and its star display.
            PinInputFragment fragment = pinInputFragment;
            fragment.pin = "";
            // The pin was just emptied, so this builds a string of zero stars; for example, a
            // length of 0 gives "" and clears the display.
            String stars = new String(new char[fragment.pin.length()]).replace('\0', '*');
            fragment.tv_stars.setText(stars);
            // Unlock stays disabled until the fragment accepts new input.
            fragment.bt_unlock.setEnabled(false);
            updateTitle();
        } catch (Throwable thrown) {
            // Checked throwables from reflection leave through sneakyThrow, so onPinEntered needs
            // no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Handle cancel events by exiting the activity.
     */
    @Override
    public final void onCancel() {
        // Cancel at any step ends the whole change; nothing is saved.
        finish();
    }

    /**
     * The activity itself is a rather simple affair, just displaying a fragment that contains the pin pad. This method
     * exists to update the fragment with the text relevant to the current password step being displayed.
     */
    private void updateTitle() {
        final String title;
        switch (state) {
            case PinStep.CURRENT_PIN:
                LOG.trace("setting activity title to enter current pin");
                title = getResources().getString(R.string.activity_changepin_current_pin_title);
                setTitle(title);

                // Each step maps to its own fragment stage: CURRENT_PIN to STAGE_TWO, NEW_PIN to
                // STAGE_FOUR, CONFIRM_PIN to STAGE_FIVE.
                pinInputFragment.updateForStage(PinInputFragment.PinStage.STAGE_TWO);
                break;
            case PinStep.NEW_PIN:
                LOG.trace("setting activity title to enter new pin");
                title = getResources().getString(R.string.activity_changepin_new_pin_title);
                setTitle(title);
                pinInputFragment.updateForStage(PinInputFragment.PinStage.STAGE_FOUR);
                break;
            case PinStep.CONFIRM_PIN:
                LOG.trace("setting activity title to reenter new pin");
                title = getResources().getString(R.string.activity_changepin_confirm_new_pin_title);
                setTitle(title);
                pinInputFragment.updateForStage(PinInputFragment.PinStage.STAGE_FIVE);
                break;
        }
    }

    /**
     * A null listener gives an OK button that only closes the alert. cancelable controls whether
     * back or an outside touch can close it.
     */
    public final void showDialog(final int titleId, final int messageId, final DialogInterface.OnClickListener listener, final boolean cancelable) {
        // Any earlier alert is closed first, so at most one alert opened here is showing at a
        // time.
        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(cancelable);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.alert_dialog_ok, listener);
        alertDialog = builder.create();
        alertDialog.show();
    }


    // Builds a string from the encoded bytes.
    private static String decrypt(byte count, byte seed, short offset) {
        byte[] cipher = encryptedStrings;
        int scratch;
        // aesKeyLength is the index of the next table byte, charString holds the running character
        // value, and ebcBlock is the result length, 1 - 3 * offset.
        int aesKeyLength = 4 + seed * 2;
        int charString = 5568 + count * 4;
        int ebcBlock = 1 - offset * 3;
        char[] cbcBlock = new char[ebcBlock];
        scratch = 0;
        // A null table moves the start value and index; when the table is present, this block is
        // skipped.
        if (cipher == null) {
            charString += ebcBlock;
            aesKeyLength++;
        }
        while (true) {
            cbcBlock[scratch] = (char) charString;
            // The length check comes before the table read, so only length - 1 bytes are read.
            if (++scratch == ebcBlock)
                return new String(cbcBlock);
            charString += cipher[aesKeyLength];
            aesKeyLength++;
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so the throwable passes through as it is. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) to end a path.
        throw (T) thrown;
    }
}
