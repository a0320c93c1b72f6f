/*
 * Lock screen that lets the user through only after a PIN, or a fingerprint that unlocks a stored
 * encrypted PIN on API 23 and above, opens the database through DatabaseOpenTask. onCreate adds
 * the PIN fragment and gets a helper object by reflection. Each onResume refreshes the
 * service-provider list, reads the attempt counter and first-run flag from default preferences,
 * accepts "capturein:" links, and may show the fingerprint dialog. PIN entries move pinMode from
 * NEW_PIN_FIRST to NEW_PIN_SECOND to LOGIN. Failed attempts at 3, 6 and 9 or more start a timed
 * lockout whose start and length are stored in preferences. Static accessors let the receivers,
 * tasks and listeners in other classes read and change this activity's private state.
 */
package com.beltefen.capturein;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Time;
import android.util.Base64;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.beltefen.capturein.database.DatabaseOpenTask;
import com.beltefen.capturein.services.CinRestSpManagement;
import com.beltefen.capturein.view.fragment.FingerprintAuthenticationFragment;
import com.beltefen.capturein.view.fragment.PinInputFragment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import unnamed.ConnectionOfflineReceiver;
import unnamed.ConnectionOnlineReceiver;
import unnamed.DataFetchTask;
import unnamed.DeviceCheckCompleteReceiver;
import unnamed.DoNotShowAgainListener;
import unnamed.FailedDatabaseOpenReceiver;
import unnamed.FetchSpCompleteReceiver;
import unnamed.FingerprintCallback;
import unnamed.InfoPromptNegativeListener;
import unnamed.InfoPromptPositiveListener;
import unnamed.LockScreenCallback;
import unnamed.LockScreenReceiver;
import unnamed.NetworkDialogCancelListener;
import unnamed.NetworkReadyChecker;
import unnamed.PinEntryListener;
import unnamed.PRNGFixes;
import unnamed.ReflectiveLoader;
import unnamed.SettingsPromptNegativeListener;
import unnamed.SettingsPromptPositiveListener;
import unnamed.TimeChangedReceiver;
import unnamed.XProcessTask;
import javax.inject.Inject;
import unnamed.ButterKnife;
import unnamed.FieldAnnotation;

/**
 * Receives typed PINs from PinInputFragment, results from the fingerprint dialog fragment, and
 * calls through LockScreenCallback, all on this one instance.
 */
public class CinLockScreenActivity extends AppCompatActivity implements PinEntryListener, FingerprintCallback, LockScreenCallback {

    /**
     * Static so the static accessors and getLogger can hand the same logger to other classes.
     */
    public static final Logger log = LoggerFactory.getLogger(CinLockScreenActivity.class);
    /**
     * Created in onCreate and dereferenced by most handlers without a null check, so nothing that
     * touches the keypad may run before onCreate.
     */
    private PinInputFragment pinFragment;
    /**
     * Helper object returned by a reflective static call; most handlers fetch it again before use,
     * and a null value makes onCreate and onResume call finish().
     */
    public Object dbHelper = null;

    @FieldAnnotation
    CoordinatorLayout mCoordinatorLayout;

    @FieldAnnotation
    FrameLayout mPinInputFrameLayout;

    /**
     * Default shared preferences holding "currentPassAttempts", "firstRun", "timephaseStartDate"
     * and "timephaseMode"; replaced with a fresh reference in onResume.
     */
    private SharedPreferences preferences;
    /**
     * Set with browserUrl in onResume when a "capturein:" link opened the activity; openDatabase
     * uses the link once and clears both, and onPause clears the flag.
     */
    private boolean openedFromBrowser = false;
    private String browserUrl = null;
    /**
     * Last PIN handed to openDatabase; onFingerprintEnrolled encrypts this value, so enrollment
     * only works after a PIN or fingerprint unlock in the same instance.
     */
    private String pin = "";
    /**
     * True while the fingerprint key or its stored IV has to be set up again; passed to every
     * DatabaseOpenTask and cleared by initCipher on success and by onPause.
     */
    private boolean fingerprintNeedsSetup = false;
    /**
     * Step table read only by decodeString.
     */
    private static final byte[] keyBytes = {106, 7, 126, -41};
    private static int keySeed = 41;

    @Inject
    public FingerprintAuthenticationFragment mFragment;

    /**
     * Holds one of the PinMode constants; onPinEntered advances it and updateForPinMode turns it
     * into title and keypad stage.
     */
    private int pinMode = PinMode.LOGIN;
    /**
     * Set when applyAttemptPolicy starts a lockout; while true onPinEntered skips the LOGIN
     * branch. hideDialogRunnable clears it when the lockout dialog closes.
     */
    private boolean lockedOut = false;
    /**
     * Set just before the stored PIN is decrypted, read by other classes through
     * isFingerprintAuthenticated, and cleared in onPause.
     */
    private boolean fingerprintAuthenticated = false;
    XProcessTask xProcessTask = null;
    DatabaseOpenTask openTask = null;
    /**
     * In-memory copy of the "currentPassAttempts" preference; applyAttemptPolicy and onResume
     * reload it, so a change made only here is overwritten at the next reload.
     */
    private int passAttempts = 0;
    /**
     * Read from the "firstRun" preference with a default of true; while true, onResume starts in
     * NEW_PIN_FIRST and onPinEntered rejects PINs shorter than 4.
     */
    private boolean firstRun = false;
    /**
     * Result of the reflective call on the first new-PIN entry; the second entry must produce an
     * equal value.
     */
    private String newPin = "";

    @Inject
    public KeyGenerator mKeyGenerator;
    @Inject
    public KeyStore mKeyStore;
    /**
     * Shared between initCipher, which puts it in encrypt mode for setup or decrypt mode for
     * login, and the two fingerprint callbacks that run the actual doFinal.
     */
    @Inject
    public Cipher mCipher;

    @Inject
    public SharedPreferences mSharedPreferences;

    /**
     * Single slot for the current message, lockout or choice dialog; each new dialog dismisses and
     * replaces the previous one.
     */
    public AlertDialog alertDialog = null;
    /**
     * Separate from alertDialog so the connectivity message can be dismissed on reconnect without
     * touching other dialogs.
     */
    public AlertDialog networkDialog = null;
    public ProgressDialog progressDialog;

    /**
     * Written by other classes through setLastSpFetchTime; isSpListFresh treats the list as
     * current for one hour after this time.
     */
    private Time lastSpFetchTime = null;
    /**
     * Written through setSpFetchDone; when true, applyAttemptPolicy shows the lockout dialog
     * instead of enabling the keypad.
     */
    private boolean spFetchDone = false;
    /**
     * True from the moment loadSpList starts the fetch service until clearFetchingFlag runs;
     * meanwhile onPinEntered and onCancel ignore input.
     */
    private boolean fetchingSpList = false;
    /**
     * Set by other classes through setPendingPin and setPendingCredential; handed to the next
     * DatabaseOpenTask and cleared after a LOGIN open so they are used once.
     */
    private String savedPin = null;
    private String savedCredential = null;
    private boolean finishOnPause = false;

    /**
     * Guards checkOverlayState so its overlay or task decision is made once per activity instance;
     * it is never reset in this class.
     */
    private boolean overlayShown = false;
    /**
     * Limits the extended overview to one launch per resume, since onPause clears it.
     */
    private boolean extendedOverviewShown = false;
    /**
     * Set when the first-run overlay is scheduled so the extended-overview check later in the same
     * onResume is skipped; cleared at the end of onResume.
     */
    private boolean firstRunOverlayPending = false;

    /**
     * Set in onCreate after the reflective call with true, so the first onResume skips the
     * matching call with false; later resumes make that call.
     */
    private boolean restoredFromPause = false;

    /**
     * Created on the thread that builds the activity; runs hideDialogRunnable when a lockout ends.
     */
    private Handler overlayHandler = new Handler();
    /**
     * Posted by scheduleHideDialog for the remaining lockout time; only acts if a dialog is still
     * showing, then ends the in-memory lockout and redraws the attempts with justFailed true.
     */
    private Runnable hideDialogRunnable = () -> {
        if (alertDialog != null && alertDialog.isShowing()) {
            lockedOut = false;
            alertDialog.dismiss();
            updateAttemptsDisplay(true);
        }
    };

    /**
     * Bound to the main looper, so the timeout runs on the UI thread whatever thread posts it.
     */
    private Handler fetchTimeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted 55 seconds after loadSpList starts the service; if it fires, the service is stopped,
     * the network dialog is shown even when online (closeAfterReconnect true) and the keypad stays
     * disabled. onPause removes it.
     */
    private Runnable fetchTimeoutRunnable = () -> {
        log.warn("cancelling fetching sp due to timeout");
        stopService(new Intent(this, CinRestSpManagement.class));
        showNetworkError(true, false);
        pinFragment.disableKeypad();
    };

    /**
     * Plain int constants so pinMode can be used in the switch of updateForPinMode.
     */
    public static final class PinMode {
        public static final int NEW_PIN_FIRST = 1;
        public static final int NEW_PIN_SECOND = 2;
        public static final int LOGIN = 3;

        private static final int[] modes = new int[]{NEW_PIN_FIRST, NEW_PIN_SECOND, LOGIN};

        /**
         * Returns a copy, so callers cannot change the private array.
         */
        public static int[] cloneModes(){
            return modes.clone();
        }

        protected PinMode() {
        }
    }

    /**
     * Static entry points used by classes outside this one; most either read a field, write it and
     * return the value written, or forward to a private method.
     */
    public static void refreshAttempts(CinLockScreenActivity activity) {
        activity.updateAttemptsDisplay(false);
    }

    /**
     * Always returns false, the value just written.
     */
    public static boolean clearFetchingFlag(CinLockScreenActivity activity){
        activity.fetchingSpList = false;
        return false;
    }

    public static int getPassAttempts(CinLockScreenActivity activity){
        return activity.passAttempts;
    }

    public static Time currentTimeOf(){
        return buildCurrentTime();
    }

    public static boolean isInTimePhaseOf(CinLockScreenActivity activity){
        return activity.isInTimePhase();
    }

    public static Logger getLogger(){
        return log;
    }

    public static String setPendingCredential(CinLockScreenActivity activity, String credential){
        activity.savedCredential = credential;
        return credential;
    }

    /**
     * Post-increment: with passAttempts at 2 the field becomes 3 and the call returns 2. The
     * preference is not touched, so applyAttemptPolicy's reload can overwrite the new value.
     */
    public static int incrementPassAttempts(CinLockScreenActivity activity){
        return activity.passAttempts++;
    }

    public static Time setLastSpFetchTime(CinLockScreenActivity activity, Time time){
        activity.lastSpFetchTime = time;
        return time;
    }

    public static Object getDbHelper(CinLockScreenActivity activity){
        return activity.dbHelper;
    }

    /**
     * Returns the main-looper handler that carries the fetch timeout, not overlayHandler.
     */
    public static Handler getMainHandler(CinLockScreenActivity activity){
        return activity.fetchTimeoutHandler;
    }

    public static String setPendingPin(CinLockScreenActivity activity, String pin){
        activity.savedPin = pin;
        return pin;
    }

    public static void dismissDialogsOf(CinLockScreenActivity activity){
        activity.dismissAllDialogs();
    }

    public static boolean setSpFetchDone(CinLockScreenActivity activity, boolean boolFlag){
        activity.spFetchDone = boolFlag;
        return boolFlag;
    }

    public static void applyAttemptPolicyOf(CinLockScreenActivity activity, boolean boolFlag){
        activity.applyAttemptPolicy(boolFlag);
    }

    public static boolean isFingerprintAuthenticated(CinLockScreenActivity activity){
        return activity.fingerprintAuthenticated;
    }

    public static void showLockoutDialogFor(CinLockScreenActivity activity){
        activity.showLockoutDialog();
    }

    public static Runnable getFetchTimeoutRunnable(CinLockScreenActivity activity){
        return activity.fetchTimeoutRunnable;
    }

    /**
     * loadSpListFor and fetchSpListFor both run the same loadSpList.
     */
    public static void loadSpListFor(CinLockScreenActivity activity){
        activity.loadSpList();
    }

    public static PinInputFragment getPinFragment(CinLockScreenActivity activity){
        return activity.pinFragment;
    }

    /**
     * Checks that a progress dialog exists and is showing before dismissing it, so it can be
     * called at any time.
     */
    public static void dismissProgress(CinLockScreenActivity activity){
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

    public static String getSavedPin(CinLockScreenActivity activity){
        return activity.savedPin;
    }

    public static SharedPreferences getPreferences(CinLockScreenActivity activity){
        return activity.preferences;
    }

    public static void refreshUi(CinLockScreenActivity activity){
        activity.checkOverlayState();
    }

    public static void fetchSpListFor(CinLockScreenActivity activity){
        activity.loadSpList();
    }

    /**
     * finishActivity, finishActivityOf and closeActivity all just call finish().
     */
    public static void finishActivity(CinLockScreenActivity activity){
        activity.finish();
    }

    public static void finishActivityOf(CinLockScreenActivity activity){
        activity.finish();
    }

    public static void closeActivity(CinLockScreenActivity activity){
        activity.finish();
    }

    /**
     * Replaces any alert, fingerprint or progress dialog with an indeterminate progress dialog,
     * but only while isAppActive reports true; otherwise no dialog is left on screen.
     */
    private void showProgressIfActive() {
        log.debug("started");

        dismissAllDialogs();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        //check if in background
        if (isAppActive()) {
            progressDialog = ProgressDialog.show(CinLockScreenActivity.this,
                    getResources().getString(R.string.pleaseWaitDialogTitle),
                    getResources().getString(R.string.sp_fetching_message), true);
        }
        log.trace("finished");
    }


    /**
     * Returns the keystore key under "CaptureIn_Login_Key", creating it when it is missing or
     * forceNew is true. A new key cannot decrypt data stored under the old one, so the saved
     * encrypted PIN and IV are removed before generation. Returns null when generation fails and
     * no key was loaded.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private SecretKey getOrCreateKey(boolean forceNew) {

        log.trace("started, paramForceNew: {}", forceNew);

        // Deleting first means the loadKey below finds nothing and the generation branch always
        // runs for forceNew.
        if (forceNew) {
            deleteKey();
        }

        SecretKey secretKey = loadKey();

        try {
            log.trace("keystore size starting: {}", mKeyStore.size());
        } catch (KeyStoreException e) {
            log.trace("keystore size error: {}", e.getMessage());
        }

        if (secretKey == null || forceNew) {
            log.trace("key missing");

            try {

                // Clearing these makes initCipher treat the next run as setup, which writes a new
                // IV.
                getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE).edit().remove("cin_fingerprint_crypted_pin").remove("cin_fingerprint_cipher_iv").apply();

                // A keystore must be loaded before entries can be read or added; null parameters
                // are how the Android keystore is loaded.
                mKeyStore.load(null);
                // Key usable for both directions with CBC and PKCS7 padding; a validity of -1
                // means every cipher operation needs its own user authentication, which is why the
                // cipher is handed to the fingerprint dialog as a CryptoObject.
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("CaptureIn_Login_Key",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setUserAuthenticationValidityDurationSeconds(-1)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
                mKeyGenerator.init(builder.build());
                mKeyGenerator.generateKey();

                secretKey = loadKey();

                // A freshly generated key has no stored encrypted PIN yet, so the next unlock must
                // enroll one.
                if (secretKey != null){
                    fingerprintNeedsSetup = true;
                } else {
                    log.warn("key null");
                }

                log.trace("key generated");
            } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                getApplicationContext().getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE).edit().remove("cin_fingerprint_crypted_pin").remove("cin_fingerprint_cipher_iv").apply();
                deleteKey();
                showMessageDialog(R.string.authenticationNeededTitle, R.string.authenticationFailedHasToRestart, true);
            }
        }

        try {
            log.trace("keystore size AFTER: {}", mKeyStore.size());
        } catch (KeyStoreException e) {
            log.trace("keystore size error: {}", e.getMessage());
        }

        log.trace("finished");
        return secretKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.debug("started");
        Crashlytics.log("CinLockScreenActivity onCreate started");

        // Position 1 puts the Spongy Castle provider ahead of the others for algorithm lookups
        // that name no provider.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);

        try {
            // A failure here is logged but does not stop startup.
            PRNGFixes.apply();
        } catch (Exception e) {
            log.warn("could not apply prng fixes");
            Crashlytics.log("CinLockScreenActivity onCreate could not apply PRNGFixes");
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_cin_lock_screen);

        // Fills mPinInputFrameLayout and mCoordinatorLayout through the generated view binder.
        ButterKnife.bind(this);
        // The injected @Inject fields (key generator, key store, cipher, preferences) are only set on
        // API 23 and above. The fingerprint path in onResume is gated the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ((AppController) getApplication()).component.inject(this);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The listener is set before the fragment is attached so the first key press already
        // reaches onPinEntered.
        pinFragment = PinInputFragment.newInstance();
        pinFragment.pinListener = this;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.pin_frame_layout, pinFragment);


        String hash = "";
        String cryptedPin = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hash = getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE).getString("cin_fingerprint_crypted_pin", "");
            if (hash.length() > 0) {
                cryptedPin = getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE).getString("cin_fingerprint_cipher_iv", "");
            }
        }

        ft.commit();
        Crashlytics.log("CinLockScreenActivity onCreate prefs initialized");

        // A class that cannot be loaded logs the error and calls finish().
        try {
            Class.forName("com.loopj.android.http.AsyncHttpClient");
            Class.forName("com.loopj.android.http.JsonHttpResponseHandler");
            Class.forName("com.loopj.android.http.RequestParams");
            Class.forName("android.os.AsyncTask");
            Class.forName("com.beltefen.capturein.CinOverlay");
        } catch (ClassNotFoundException ex) {
            log.error("error in Class.forName:{}", ex.getMessage());
            finish();
        }

        // With readAgain false the XML defaults are written only for keys that have not been set
        // before.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        //create db instance
        Context context = this.getApplicationContext();
        // Reflective static call taking the application context. rethrow passes on the cause of
        // the reflective failure as it is, unchecked; the same pattern is used throughout this
        // class.
        try {
            dbHelper = ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                    .getMethod("\u02ca", Context.class).invoke(null, context);
        } catch (Throwable e) {
            throw rethrow(e.getCause());
        }

        // The call with true pairs with restoredFromPause, which stops the following onResume from
        // making the same call with false.
        if (dbHelper != null) {
            try {
                ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                        .getMethod("\u02cb", boolean.class).invoke(dbHelper, true);
            } catch (Throwable e) {
                throw rethrow(e.getCause());
            }
            restoredFromPause = true;
        } else {
            log.error("helper null");
            finish();
        }

        try {
            ReflectiveLoader.forName(decodeString(0, (byte) 0, 0)).getMethod("\u02bb\u141d").invoke(null);
        } catch (Throwable e) {
            throw rethrow(e.getCause());
        }

        Crashlytics.log("CinLockScreenActivity onCreate finished");
        log.trace("finished");
    }

    /**
     * Picks at most one follow-up after the provider list is known to be current: the first-run
     * overlay, else the extended overlay, else the XProcessTask. overlayShown is always set on
     * exit, so later calls on this instance only refetch the helper, query it for logging and
     * return.
     */
    private void checkOverlayState(){

        log.debug("started");

        Context context = getApplicationContext();
        try {
            dbHelper = ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                    .getMethod("\u02ca", Context.class).invoke(null, context);
        } catch (Throwable e) {
            throw rethrow(e.getCause());
        }

        boolean firstRunOverlaySeen;
        try {
            firstRunOverlaySeen = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                    .getMethod("\u1428").invoke(dbHelper);
        } catch (Throwable e) {
            throw rethrow(e.getCause());
        }
        boolean hasCompletedFirstRun;
        try {
            hasCompletedFirstRun = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                    .getMethod("\ua71e").invoke(dbHelper);
        } catch (Throwable e) {
            throw rethrow(e.getCause());
        }

        log.debug("first run overlay will be displayed : {}, this.hasAlreadyShownOverlay: {}, mDbHelper.hasCompletedFirstRun(): {}",
                firstRunOverlaySeen,
                overlayShown,
                hasCompletedFirstRun);

        boolean completedFirstRun;
        try {
            completedFirstRun = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                    .getMethod("\ua71e").invoke(dbHelper);
        } catch (Throwable e) {
            throw rethrow(e.getCause());
        }

        // The first-run overlay is only shown while the first run is incomplete and the helper
        // reports the overlay as not yet seen.
        if (!completedFirstRun) {
            boolean overlaySeen;
            try {
                overlaySeen = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                        .getMethod("\u1428").invoke(dbHelper);
            } catch (Throwable e) {
                throw rethrow(e.getCause());
            }

            if (!overlaySeen && !overlayShown) {
                log.debug("first run overlay will be displayed");
                overlayShown = true;
                // Tells onResume not to launch the extended overview on the same pass, since two
                // overlays would otherwise be started.
                firstRunOverlayPending = true;
                // The 20 ms delay runs the start after the current callback returns. NO_HISTORY
                // keeps the overlay off the back stack so back returns here, and extra "ovType" 1
                // marks the first-run variant.
                new Handler().postDelayed(() -> {
                    Intent intent = new Intent(getApplicationContext(), CinOverlayPaged.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("ovType", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_out_to_left, R.anim.push_in_from_right);
                }, 20);

                overlayShown = true;
                log.trace("finished");
                return;
            }
        }

        if (!overlayShown) {

            log.trace("spin 2");

            if (dbHelper != null) {
                boolean overlayRequested;
                try {
                    overlayRequested = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                            .getMethod("\u0640").invoke(dbHelper);
                } catch (Throwable e) {
                    throw rethrow(e.getCause());
                }

                // Same overlay activity without the "ovType" extra.
                if (overlayRequested) {
                    overlayShown = true;
                    new Handler().postDelayed(() -> {
                        Intent intent = new Intent(getApplicationContext(), CinOverlayPaged.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_out_to_left, R.anim.push_in_from_right);
                    }, 20);

                    overlayShown = true;
                    log.trace("finished");
                    return;
                }
            }

            log.trace("moving to x process");

            boolean xProcessDone;
            try {
                xProcessDone = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                        .getMethod("\u02bb\u0971").invoke(null);
            } catch (Throwable e) {
                throw rethrow(e.getCause());
            }

            // XProcessTask only starts when the reflective check reports false; it is reached only
            // when no overlay was scheduled.
            if (!xProcessDone) {
                log.trace("starting x process");
                xProcessTask = new XProcessTask(this);
                xProcessTask.execute();
            }
        }

        overlayShown = true;
        log.trace("finished");
    }

    /**
     * Starts the database open with the given PIN. A pending browser link selects the constructor
     * with mode 2 and the URL, and is then cleared so the link is handled once.
     */
    private void openDatabase(String passedPin){

        log.trace("openedFromBrowser: {}", openedFromBrowser);
        // Kept for onFingerprintEnrolled, which stores it encrypted.
        pin = passedPin;

        if (openedFromBrowser) {

            openTask = new DatabaseOpenTask(this, 2, passedPin, browserUrl, savedPin, savedCredential, fingerprintNeedsSetup);
            openTask.execute();
            browserUrl = null;
            openedFromBrowser = false;
        } else {
            openTask = new DatabaseOpenTask(this, passedPin, savedPin, savedCredential, fingerprintNeedsSetup);
            openTask.execute();
        }
    }

    @Override
    public final void onPinEntered(String passedPin) {
        log.debug("started");

        if (fetchingSpList) {
            return;
        }

        // During the first run a PIN like "123" is refused for being shorter than 4; in LOGIN mode
        // any non-null length passes. The title is passed as a raw resource id.
        if (passedPin == null || (firstRun && passedPin.length() < 4)) {
            showMessageDialog(2131231026, R.string.wrongPinLengthText, true);
            return;
        }

        Context context = this.getApplicationContext();
        try {
            this.dbHelper = ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                    .getMethod("\u02ca", Context.class).invoke(null, context);
        } catch (Throwable e) {
            throw rethrow(e.getCause());
        }

        // Offline during a lockout: show the network error without refetching and leave the keypad
        // empty and the unlock button disabled.
        if (!NetworkReadyChecker.isConnected(this) && isInTimePhase()) {

            showNetworkError(false, false);
            pinFragment.pin = "";
            pinFragment.tv_stars.setText("");
            pinFragment.bt_unlock.setEnabled(false);
            return;
        }

        // Offline outside a lockout is allowed only when the helper's count is above 0.
        if (!NetworkReadyChecker.isConnected(this)) {
            int offlineEntryCount;
            try {
                offlineEntryCount = (Integer) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                        .getMethod("\u02cc").invoke(dbHelper);
            } catch (Throwable e) {
                throw rethrow(e.getCause());
            }

            if (offlineEntryCount == 0) {
                showNetworkError(false, false);
                pinFragment.pin = "";
                pinFragment.tv_stars.setText("");
                pinFragment.bt_unlock.setEnabled(false);
                return;
            }
        }

        if (dbHelper == null) {
            log.warn("database instance not available - finishing");

            finish();
        }

        // A locked-out LOGIN entry falls through here and only clears the display further down.
        if (this.pinMode == PinMode.LOGIN && !lockedOut) {

            openDatabase(passedPin);
            // The saved values have already been handed to the task, so clearing them keeps them
            // from being reused on the next entry.
            savedPin = null;
            savedCredential = null;

            pinFragment.pin = "";
            // Builds one '*' per character; the PIN was cleared just above, so this sets an empty
            // string.
            String hiddenPassword = new String(new char[pinFragment.pin.length()]).replace('\0', '*');
            pinFragment.tv_stars.setText(hiddenPassword);
            pinFragment.bt_unlock.setEnabled(false);
        }

        // Stores the helper's result for the entered PIN, not the PIN itself; the advance to
        // NEW_PIN_SECOND happens further down, after the NEW_PIN_SECOND check, so a first-round
        // entry cannot also be treated as the second.
        if (this.pinMode == PinMode.NEW_PIN_FIRST) {

            log.debug("got new pin - first round");

            String reEnteredPin;
            try {
                reEnteredPin = (String) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                        .getMethod("\u0971", String.class).invoke(dbHelper, passedPin);
            } catch (Throwable e) {
                throw rethrow(e.getCause());
            }

            newPin = reEnteredPin;
        }

        boolean cInError = false;
        if (pinMode == PinMode.NEW_PIN_SECOND) {

            log.debug("got new pin - second round");

            Object reEnteredPin;
            try {
                reEnteredPin = ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                        .getMethod("\u0971", String.class).invoke(dbHelper, passedPin);
            } catch (Throwable e) {
                throw rethrow(e.getCause());
            }
            // Example: first round 1234 moves to NEW_PIN_SECOND; entering 1234 again starts the
            // task with mode 0 and the raw PIN, while 1243 shows the mismatch dialog and goes back
            // to NEW_PIN_FIRST.
            if (newPin.equals(reEnteredPin)) {

                log.trace("new pin entry successful");

                openTask = new DatabaseOpenTask(this, 0, passedPin, null, savedPin, savedCredential, fingerprintNeedsSetup);
                openTask.execute();

            } else {
                log.warn("new PIN does not match");
                showMessageDialog(2131230927, R.string.no_match_new_pin, true);

                cInError = true;
                pinMode = PinMode.NEW_PIN_FIRST;
            }
        }

        // cInError keeps a mismatch in NEW_PIN_FIRST; otherwise FIRST goes to SECOND and SECOND
        // goes to LOGIN, and LOGIN stays as it is.
        if (!cInError) {
            if (pinMode == PinMode.NEW_PIN_FIRST) {
                pinMode = PinMode.NEW_PIN_SECOND;
            } else if (pinMode == PinMode.NEW_PIN_SECOND) {
                pinMode = PinMode.LOGIN;
            }
        }

        pinFragment.pin = "";
        String hiddenPassword = new String(new char[pinFragment.pin.length()]).replace('\0', '*');
        pinFragment.tv_stars.setText(hiddenPassword);
        pinFragment.bt_unlock.setEnabled(false);
        updateForPinMode();
    }

    @Override
    public final void onCancel() {
        if (fetchingSpList) {
            return;
        }

        pinMode = firstRun ? PinMode.NEW_PIN_FIRST : PinMode.LOGIN;

        pinFragment.pin = "";
        String hiddenPassword = new String(new char[pinFragment.pin.length()]).replace('\0', '*');
        pinFragment.tv_stars.setText(hiddenPassword);
        pinFragment.bt_unlock.setEnabled(false);
        updateForPinMode();
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void deleteKey() {

        log.trace("started");

        try {
            mKeyStore.load(null);
            if (mKeyStore.containsAlias("CaptureIn_Login_Key")) {
                log.trace("contains key");
                mKeyStore.deleteEntry("CaptureIn_Login_Key");
            } else {
                log.trace("no key");
            }
        } catch (Exception e) {
            log.error("error deleting key: {}", e.getMessage());
            e.printStackTrace();
        }

        log.trace("finished");
    }


    @TargetApi(Build.VERSION_CODES.M)
    private SecretKey loadKey() {

        SecretKey key = null;

        try {
            mKeyStore.load(null);
            if (mKeyStore.containsAlias("CaptureIn_Login_Key")) {
                log.trace("contains key");
            } else {
                log.trace("no key");
            }
            key = (SecretKey) mKeyStore.getKey("CaptureIn_Login_Key", null);
        } catch (Exception e) {
            log.error("error getting key: {}", e.getMessage());
            e.printStackTrace();
        }

        return key;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean initCipher() throws Exception {

        SecretKey key = null;
        byte[] iv = null;
        String cipherIV = null;
        boolean requiresKey = false;

        try {

            log.trace("fingerprint initCipher step 1");

            if (mCipher == null) {
                log.warn("cipher null");
                return false;
            }

            // No stored encrypted PIN means nothing to decrypt, so a fresh key is forced.
            String hashedPin = getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE).getString("cin_fingerprint_crypted_pin", "");
            if (hashedPin.equals("")){
                requiresKey = true;
            }

            key = getOrCreateKey(requiresKey);

            log.trace("fingerprint initCipher step 2");

            if (key != null) {

                cipherIV = getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE).getString("cin_fingerprint_cipher_iv", "");

                log.trace("fingerprint initCipher step 2, cipherIV: {}", cipherIV);

                // An empty stored IV decodes to zero bytes; anything other than 16 bytes marks
                // setup as needed.
                iv = Base64.decode(cipherIV, 0);

                if (cipherIV == null || iv.length != 16) {
                    log.trace("should prepare for fingerprint");
                    fingerprintNeedsSetup = true;
                }

                if (hashedPin.equals("")) {
                    log.trace("should prepare for fingerprint 2");
                    fingerprintNeedsSetup = true;
                }

                if (fingerprintNeedsSetup) {
                    // In encrypt mode the cipher picks its own IV, which is saved so the later
                    // decrypt can use the same value.
                    mCipher.init(Cipher.ENCRYPT_MODE, key);
                    cipherIV = Base64.encodeToString(mCipher.getIV(), 0);
                    log.trace("cipherIv set: {}", cipherIV);

                    // Old entries are removed before the new IV is written; onFingerprintEnrolled
                    // adds the encrypted PIN later using this same cipher.
                    getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE)
                            .edit()
                            .remove("cin_fingerprint_crypted_pin")
                            .remove("cin_fingerprint_cipher_iv")
                            .apply();

                    getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE)
                            .edit()
                            .putString("cin_fingerprint_cipher_iv", cipherIV)
                            .apply();

                    log.trace("fingerprintEnrolled returned");
                } else {

                    log.trace("decrypt");

                    // Reached only with a 16-byte IV, since any other length set
                    // fingerprintNeedsSetup above.
                    if (cipherIV == null || iv == null || iv.length != 16) {
                        log.warn("ciphers not conditioned");
                        return false;
                    }

                    IvParameterSpec ivp = new IvParameterSpec(iv);
                    mCipher.init(Cipher.DECRYPT_MODE, key, ivp);
                }

                // Cleared on both success paths, so the next DatabaseOpenTask gets false unless
                // something sets the flag again.
                fingerprintNeedsSetup = false;

                return true;

            } else {
                log.trace("key null");
            }
        } catch (NullPointerException e) {
            log.error("NullPointerException: {}", e.getMessage());
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            log.error("InvalidAlgorithmParameterException: {}", e.getMessage());
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            // Also covers a key made invalid by newly enrolled fingerprints, since that exception
            // is a subclass of InvalidKeyException.
            log.error("InvalidKeyException: {}", e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            log.error("Other exception: {}", e.getMessage());
            e.printStackTrace();
            Crashlytics.logException(e);
            throw new Exception("Failed to init Cipher", e);
        }
        return false;
    }


    @Override
    public final void onFingerprintEnrolled() {

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.fingerprint_ready));
        progressDialog.setCancelable(false);
        progressDialog.show();

        byte[] iv = mCipher.getIV();

        if (pin.length() > 0 && iv.length > 0) {
            try {
                byte[] encryptedPin = mCipher.doFinal(pin.getBytes("UTF-8"));
                String base64EncryptedPin = Base64.encodeToString(encryptedPin, 0);
                getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE).edit().putString("cin_fingerprint_crypted_pin", base64EncryptedPin).apply();
            } catch (BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                getApplicationContext().getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE).edit().remove("cin_fingerprint_crypted_pin").remove("cin_fingerprint_cipher_iv").apply();
                showMessageDialog(R.string.authenticationNeededTitle, R.string.authenticationFailedHasToEnroll, true);
            }
        } else {
            getApplicationContext().getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE).edit().remove("cin_fingerprint_crypted_pin").remove("cin_fingerprint_cipher_iv").apply();
            showMessageDialog(R.string.authenticationNeededTitle, R.string.authenticationFailedHasToEnroll, true);
        }

        log.trace("finished");

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final void onFingerprintAuthenticated() {

        String cPin = "";
        log.trace("fingerprintAuthenticated started");

        try {
            mFragment.dismiss();

            String base64EncryptedPassword = getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE).getString("cin_fingerprint_crypted_pin", "");
            if (base64EncryptedPassword != null) {
                if (base64EncryptedPassword.length() > 0) {
                    fingerprintAuthenticated = true;
                    byte[] encryptedPassword = Base64.decode(base64EncryptedPassword, 0);
                    byte[] encryptedPin = mCipher.doFinal(encryptedPassword);
                    cPin = new String(encryptedPin, "UTF-8");

                    log.trace("openedFromBrowser: {}", openedFromBrowser);

                    openDatabase(cPin);

                } else {
                    this.fingerprintNeedsSetup = true;
                    Snackbar.make(mCoordinatorLayout, R.string.fingerprint_ready, Snackbar.LENGTH_LONG).show();
                }
            } else {
                log.error("fingerprintAuthenticated started base64EncryptedPassword is null");
            }

        } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            dismissFingerprintFragment();
            getApplicationContext().getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE).edit().remove("cin_fingerprint_crypted_pin").remove("cin_fingerprint_cipher_iv").apply();
            showMessageDialog(R.string.authenticationNeededTitle, R.string.authenticationFailedHasToEnroll, true);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final void onFingerprintError(int errorFlag) {

        log.error("started errMsgId: {}", errorFlag);

        if (mFragment != null && mFragment.isAdded() && mFragment.isVisible()) {
            mFragment.dismiss();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final void onFingerprintCancelled() {

        if (mFragment != null && mFragment.isAdded() && mFragment.isVisible()) {
            mFragment.dismiss();
        }

    }

    private void dismissFingerprintFragment() {

        if (mFragment != null && mFragment.isAdded() && mFragment.isVisible()) {
            mFragment.dismiss();
        }
    }

    /**
     * Applies the failed-attempt rules to the stored counter. Exactly 3, exactly 6, or 9 and more
     * failures map to lockouts of 15 minutes, 1 hour and 6 hours (900000, 3600000, 21600000 ms).
     * With wrongAttempt true such a count starts the lockout, unless the reflective time-offset
     * check fails, in which case an error is shown and the counter reset. It then sets the keypad
     * and shows the matching dialog.
     */
    private void applyAttemptPolicy(boolean wrongAttempt) {
        log.debug("started");

        passAttempts = preferences.getInt("currentPassAttempts", 0);

        boolean wrongAttemptApplied = false;

        // 0: generic failure, 1-3: lockout stage after 3, 6 and 9 failed attempts
        int alertMsg = 0;
        long lockDuration = 0;

        // Counts of 4, 5, 7 or 8 hit none of these branches, so a wrong attempt there gets the
        // generic failure dialog with an OK button.
        if (passAttempts >= 9) {
            wrongAttemptApplied = true;
            alertMsg = 3;
            lockDuration = 21600000;
        } else if (passAttempts == 6) {
            wrongAttemptApplied = true;
            alertMsg = 2;
            lockDuration = 3600000;
        } else if (passAttempts == 3) {
            wrongAttemptApplied = true;
            alertMsg = 1;
            lockDuration = 900000;
        }

        if (wrongAttemptApplied && wrongAttempt) {

            boolean timeOffsetFailed;
            try {
                timeOffsetFailed = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                        .getMethod("\u02bc\u0971").invoke(null);
            } catch (Throwable e) {
                throw rethrow(e.getCause());
            }

            if (!timeOffsetFailed) {
                startTimePhase(lockDuration);
                lockedOut = true;
            } else {
                showMessageDialog(R.string.time_offset_failure_dialog_title, R.string.time_offset_failure_dialog_text, false);
                resetAttempts();
            }
        }

        // During an active lockout the keypad is disabled; otherwise it is enabled only while no
        // provider fetch has finished.
        if (wrongAttemptApplied) {
            boolean keypadDisabled = false;

            if (isInTimePhase()) {
                boolean timeOffsetFailed;
                try {
                    timeOffsetFailed = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                            .getMethod("\u02bc\u0971").invoke(null);
                } catch (Throwable e) {
                    throw rethrow(e.getCause());
                }

                if (!timeOffsetFailed) {
                    pinFragment.disableKeypad();
                    keypadDisabled = true;
                }
            }

            if (!keypadDisabled && !spFetchDone) {
                pinFragment.enableKeypad();
            }
        }

        // A plain status check outside any stage enables the keypad, or shows the lockout dialog
        // when spFetchDone is set; everything else reaches one of the branches below.
        if (!wrongAttempt && !wrongAttemptApplied) {
            if (!spFetchDone) {
                pinFragment.enableKeypad();
            } else {
                showLockoutDialog();
            }
        } else if (!spFetchDone) {

            log.debug("started");

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            boolean timeOffsetFailed;
            try {
                timeOffsetFailed = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                        .getMethod("\u02bc\u0971").invoke(null);
            } catch (Throwable e) {
                throw rethrow(e.getCause());
            }

            // The dialog is skipped only for a lockout stage while the time-offset check fails.
            if (!timeOffsetFailed || alertMsg <= 0) {

                long timeDiff = 0;

                if (alertMsg == 1 || alertMsg == 2 || alertMsg == 3) {
                    log.debug("started");

                    Time currentTime = buildCurrentTime();
                    // Remaining lockout time. Example: start 10:00:00 with timephaseMode 3600000
                    // and now 10:20:00 gives an end of 11:00:00 and 2400000 ms; a negative result
                    // is clamped to 0 so the dialog closes at once.
                    Time timePhaseStartDate = getTimePhaseStart(true);
                    long timePhaseMode = (getTimePhaseStart(false) != null) ? preferences.getLong("timephaseMode", 0) : 0;
                    // Adds the duration in seconds and lets normalize carry it over, e.g. second
                    // 30 plus 3600 becomes the same second of the next hour.
                    timePhaseStartDate.second += timePhaseMode / 1000;
                    timePhaseStartDate.normalize(true);

                    long currentTimeStamp = currentTime.toMillis(true);
                    long endTimeStampMsec = timePhaseStartDate.toMillis(true);
                    long retValue = endTimeStampMsec - currentTimeStamp;

                    if (retValue < 0) {
                        retValue = 0;
                    }

                    log.trace("finished, retValue: {}", retValue);

                    timeDiff = retValue;
                }

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(2131230927);

                switch (alertMsg) {
                    case 0:
                        alertDialogBuilder.setPositiveButton(R.string.ok, null);
                        alertDialogBuilder.setMessage(R.string.passwordFailedText);
                        break;
                    case 1:
                        alertDialogBuilder.setMessage(R.string.passwordFailed3TimesText);
                        // Lockout dialogs have no button; hideDialogRunnable closes them when
                        // timeDiff runs out.
                        scheduleHideDialog(timeDiff);
                        break;
                    case 2:
                        alertDialogBuilder.setMessage(R.string.passwordFailed6TimesText);
                        scheduleHideDialog(timeDiff);
                        break;
                    case 3:
                        alertDialogBuilder.setMessage(R.string.passwordFailed9TimesText);
                        scheduleHideDialog(timeDiff);
                        break;
                    default:
                        break;
                }

                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                log.trace("finished");
            }
        } else {
            showLockoutDialog();
        }

        boolean timeOffsetFailed;
        try {
            timeOffsetFailed = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                    .getMethod("\u02bc\u0971").invoke(null);
        } catch (Throwable e) {
            throw rethrow(e.getCause());
        }

        // When the time-offset check fails, lockouts are not enforced, so the keypad is enabled
        // again whatever happened above.
        if (timeOffsetFailed) {
            pinFragment.enableKeypad();
        }

        log.trace("finished");
    }

    /**
     * True while the current time is before the stored start plus "timephaseMode"; false when no
     * start is stored. Example: start 12:00:00 with 900000 ms ends at 12:15:00, so 12:14:59 is
     * inside and 12:15:00 is not, because compare returns 0.
     */
    private boolean isInTimePhase() {
        log.debug("started");

        boolean inTimePhase = false;

        Time currentTime = buildCurrentTime();
        Time timePhaseStartTime = getTimePhaseStart(false);

        if (timePhaseStartTime != null) {

            long timePhaseMode = (getTimePhaseStart(false) != null) ? preferences.getLong("timephaseMode", 0) : 0;
            timePhaseStartTime.second += timePhaseMode / 1000;
            timePhaseStartTime.normalize(true);

            if (Time.compare(currentTime, timePhaseStartTime) < 0) {
                inTimePhase = true;
            }

            log.trace("endOfTimePhaseTime hours: {}, minutes: {}, seconds: {}", timePhaseStartTime.hour, timePhaseStartTime.minute, timePhaseStartTime.second);
        }
        log.trace("finished, retValue: {}", inTimePhase);

        return inTimePhase;
    }

    /**
     * Current time moved to the zone returned for the id "-00". TimeZone.getTimeZone returns GMT
     * for ids it cannot parse, so the fallback is only for a null id. Every stored and compared
     * time goes through this method, which keeps them in one zone.
     */
    private static Time buildCurrentTime() {
        Time t = new Time();
        t.setToNow();
        t.normalize(true);
        String zoneId = TimeZone.getTimeZone("-00").getID();
        t.switchTimezone(
                zoneId == null
                        ? "GMT+00:00"
                        : zoneId);

        return t;
    }

    /**
     * Starts a lockout now. The old start is removed first, so the null check below always passes
     * and a new start is written. Any duration other than 900000 or 3600000, such as the -1 from
     * getTimePhaseStart, becomes 21600000 (6 hours).
     */
    private void startTimePhase(long timeoutMillis) {
        preferences.edit().remove("timephaseStartDate").apply();
        long validatedMillis = timeoutMillis;

        if (timeoutMillis != 900000 && timeoutMillis != 3600000) {
            validatedMillis = 21600000;
        }

        if (getTimePhaseStart(false) == null) {
            Time nts = buildCurrentTime();
            nts.normalize(true);
            String formatted = nts.format3339(false);
            preferences.edit().putString("timephaseStartDate", formatted).putLong("timephaseMode", validatedMillis).apply();
        }
    }

    /**
     * Parses the stored RFC 3339 start, or returns null when none is stored. With allowReset true
     * and no start, a 6-hour lockout is started now unless the time-offset check fails.
     */
    private Time getTimePhaseStart(boolean allowReset) {
        Time startDate = null;
        Time localStartDate = new Time();
        String localPref = preferences.getString("timephaseStartDate", "");

        if (allowReset && localPref.equalsIgnoreCase("")) {
            boolean timeOffsetFailed;
            try {
                timeOffsetFailed = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                        .getMethod("\u02bc\u0971").invoke(null);
            } catch (Throwable e) {
                throw rethrow(e.getCause());
            }

            if (!timeOffsetFailed) {
                startTimePhase(-1L);
                localPref = preferences.getString("timephaseStartDate", "");
            }
        }

        if (!localPref.equalsIgnoreCase("")) {
            startDate = localStartDate;
            startDate.parse3339(localPref);
        }

        return startDate;
    }

    /**
     * Disables the keypad during a lockout or fetch and shows how many tries remain before the
     * next stage. Examples: passAttempts 1 shows 2; 2 with justFailed gives a sum of 3 and shows
     * 0; 4 shows 2; 7 shows 2; a sum of 9 or more shows 1. The remaining count uses passAttempts
     * without the addition.
     */
    private void updateAttemptsDisplay(boolean justFailed) {
        log.debug("started");

        boolean inTimePhase = isInTimePhase();
        int attempsAddition = 0;

        if (justFailed) {
            attempsAddition = 1;
        }

        if (inTimePhase || fetchingSpList) {
            pinFragment.disableKeypad();
        } else {
            pinFragment.enableKeypad();
        }

        log.debug("currentPassAttempts: {}", passAttempts);

        if (( passAttempts + attempsAddition) < 3) {
            int remAtt = 3 - (passAttempts);
            pinFragment.showRemainingAttempts(remAtt);
            log.debug("remAtt: {}", remAtt);
        } else if ((passAttempts + attempsAddition) == 3) {
            pinFragment.showRemainingAttempts(0);
        } else if ((passAttempts + attempsAddition) < 6) {
            int remAtt2 = 6 - (passAttempts);
            pinFragment.showRemainingAttempts(remAtt2);
            log.debug("remAtt2: {}", remAtt2);
        } else if ((passAttempts + attempsAddition) == 6) {
            pinFragment.showRemainingAttempts(0);
        } else if ((passAttempts + attempsAddition) < 9) {
            int remAtt3 = 9 - (passAttempts);
            pinFragment.showRemainingAttempts(remAtt3);
            log.debug("remAtt3: {}", remAtt3);
        } else {
            pinFragment.showRemainingAttempts(1);
        }

        log.trace("finished");
    }

    /**
     * Each receiver keeps a reference to this activity; onResume registers them with
     * LocalBroadcastManager and onStop unregisters them.
     */
    private BroadcastReceiver connectionOfflineReceiver = new ConnectionOfflineReceiver(this);
    private BroadcastReceiver connectionOnlineReceiver = new ConnectionOnlineReceiver(this);
    private BroadcastReceiver timeChangedReceiver = new TimeChangedReceiver(this);
    private BroadcastReceiver deviceCheckReceiver = new DeviceCheckCompleteReceiver(this);

    /**
     * Also called at the start of onResume so each receiver is registered at most once;
     * unregistering a receiver that is not registered does nothing.
     */
    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(failedOpenReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionOfflineReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionOnlineReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fetchSpReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timeChangedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceCheckReceiver);
    }

    private BroadcastReceiver failedOpenReceiver = new FailedDatabaseOpenReceiver(this);

    /**
     * With settings available, shows three buttons including the "do not show again" choice;
     * otherwise a two-button info prompt, where -1 tells showChoiceDialog to leave out the neutral
     * button.
     */
    private void showSettingsPrompt(boolean availableSettings, int message) {
        log.trace("started withSettings: {}, paramMessageText: {}", availableSettings, message);

        if (availableSettings) {
            showChoiceDialog(message, 2131230918, R.string.doNotShowAgain, 2131230912,
                    new SettingsPromptPositiveListener(this),
                    new DoNotShowAgainListener(this),
                    new SettingsPromptNegativeListener(this));
        } else {
            showChoiceDialog(message, 2131231176, -1, 2131230917,
                    new InfoPromptPositiveListener(this),
                    null,
                    new InfoPromptNegativeListener(this));
        }
    }

    @Override
    protected void onResume() {
        log.debug("started");

        super.onResume();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        try {
            ReflectiveLoader.forName(decodeString(0, (byte) 0, 0)).getMethod("\u02bb\u141d").invoke(null);
        } catch (Throwable e) {
            throw rethrow(e.getCause());
        }

        // Unlike the other reflective lookups, a failure here is caught and only logged; catching
        // Exception also traps a checked cause passed on unchecked by rethrow.
        try {
            Context context = getApplicationContext();
            try {
                dbHelper = ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                        .getMethod("\u02ca", Context.class).invoke(null, context);
            } catch (Throwable e) {
                throw rethrow(e.getCause());
            }
        } catch (Exception e) {
            log.error("could not get adapter");
        }

        boolean isOpen = false;
        if (dbHelper != null) {
            try {
                isOpen = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                        .getMethod("\u02ca").invoke(dbHelper);
            } catch (Throwable e) {
                throw rethrow(e.getCause());
            }
        }

        // Only a missing helper ends the activity; a helper reporting closed is just logged.
        if (dbHelper == null || !isOpen) {
            if (dbHelper == null) {
                log.warn("database instance not available - finishing");
                finish();
            }
        } else {
            boolean isOpenNow;
            try {
                isOpenNow = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                        .getMethod("\u02ca").invoke(dbHelper);
            } catch (Throwable e) {
                throw rethrow(e.getCause());
            }
            log.warn("mDbHelper.isOpen(): {}", isOpenNow);
        }

        // Either starts the fetch, which disables the keypad, or runs the overlay check and the
        // attempt policy right away.
        loadSpList();

        if (!restoredFromPause) {
            try {
                ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                        .getMethod("\u02cb", boolean.class).invoke(dbHelper, false);
            } catch (Throwable e) {
                throw rethrow(e.getCause());
            }
        } else {
            restoredFromPause = false;
        }

        // Runs on every resume, independent of the provider list fetch.
        DataFetchTask datafetchTask = new DataFetchTask(CinLockScreenActivity.this, null);
        datafetchTask.execute();

        unregisterReceivers();

        // Action strings each receiver listens for; the same names must be used by whoever sends
        // these broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(failedOpenReceiver, new IntentFilter("failedDatabaseOpen"));
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionOnlineReceiver, new IntentFilter("connectionOnline"));
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionOfflineReceiver, new IntentFilter("connectionOffline"));
        LocalBroadcastManager.getInstance(this).registerReceiver(fetchSpReceiver, new IntentFilter("fetchSpComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(timeChangedReceiver, new IntentFilter("timeChanged"));
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceCheckReceiver, new IntentFilter("deviceCheckComplete"));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        passAttempts = preferences.getInt("currentPassAttempts", 0);
        // Default true, so a fresh install starts in new-PIN setup.
        firstRun = preferences.getBoolean("firstRun", true);
        boolean shouldOffer = preferences.getBoolean(getString(R.string.fingerprintShouldOffer), true);

        log.trace("currentPassAttempts: {}, firstRun: {} ", passAttempts, firstRun);

        boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) ? true : false;

        log.trace("fingerprint hasFingerprintPermission: {}, shouldOfferFingerprint: {} ", hasPermission, shouldOffer);

        boolean inTimePhase = isInTimePhase();

        // During the first run browser links and the fingerprint offer are skipped until a PIN
        // exists.
        if (firstRun) {
            pinMode = PinMode.NEW_PIN_FIRST;
        } else {

            Intent intent = getIntent();

            if (intent != null) {
                String intentAction = intent.getAction();

                if (intentAction != null && intentAction.equals(Intent.ACTION_VIEW)) {

                    String passedString = null;
                    String passedStringDecoded = null;
                    Uri intentActionData = intent.getData();

                    if (intentActionData != null) {
                        try {

                            passedString = intentActionData.toString();
                            this.browserUrl = passedString;

                            int checkIndex = passedString.indexOf("capturein:");
                            if (checkIndex == 0) {
                                passedStringDecoded = passedString.substring(checkIndex + 12, passedString.length());

                                this.browserUrl = URLDecoder.decode(passedStringDecoded, "UTF-8");
                                this.openedFromBrowser = true;
                                // Clearing the action stops the same intent from being handled
                                // again on the next resume.
                                getIntent().setAction(null);

                                log.trace("opened from browser with url: {}", browserUrl);
                            } else {
                                log.warn("no capturein schema detected");
                            }

                        } catch (Exception e) {
                            log.warn("could not get intent action data url, passedString: {}", passedString);
                        }
                    } else {
                        log.warn("could not get intent action data");
                    }
                } else {
                    log.trace("could not get intent action data");
                }
            }

            log.trace("openedFromBrowser: {}", openedFromBrowser);

            // Fingerprint is offered only on API 23 or later with permission, while the user
            // preference allows it and no lockout is running.
            if (Build.VERSION.SDK_INT >= 23 && hasPermission && shouldOffer && !inTimePhase) {

                FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
                KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    log.trace("fingerprint permission not granted yet");
                } else {
                    if (fingerprintManager.isHardwareDetected()) {
                        log.trace("fingerprint hardware ok");

                        boolean keyguardOk = keyguardManager.isKeyguardSecure();
                        boolean enrolledOk = fingerprintManager.hasEnrolledFingerprints();

                        if (keyguardOk && enrolledOk) {
                            log.trace("lock and fingerprints ok");
                            try {
                                if (initCipher()) {
                                    log.trace("fingerprint initcipher ok");
                                    FingerprintAuthenticationFragment.logger.trace("started");
                                    mFragment.callback = this;
                                    FingerprintAuthenticationFragment.logger.trace("started");
                                    // The CryptoObject lets a successful fingerprint authorise the
                                    // next cipher operation. The stage is FINGERPRINT when an
                                    // encrypted PIN is stored, else FINGERPRINT_CONDITIONING so
                                    // the next PIN unlock enrolls.
                                    mFragment.stage = FingerprintAuthenticationFragment.FingerprintStage.FINGERPRINT;

                                    mFragment.setCryptoObject(new FingerprintManager.CryptoObject(mCipher));

                                    String hashedPin = getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE)
                                            .getString("cin_fingerprint_crypted_pin", "");

                                    if (hashedPin != null && hashedPin.length() > 0) {
                                        log.trace("fingerprint initcipher cPin length: {}", hashedPin.length());
                                        FingerprintAuthenticationFragment.logger.trace("started");
                                        mFragment.stage = FingerprintAuthenticationFragment.FingerprintStage.FINGERPRINT;
                                    } else {
                                        log.trace("fingerprint initcipher cPin not available");
                                        FingerprintAuthenticationFragment.logger.trace("started");
                                        mFragment.stage = FingerprintAuthenticationFragment.FingerprintStage.FINGERPRINT_CONDITIONING;
                                    }

                                    mFragment.show(getFragmentManager(), "cinFingerprintAuthFragment");
                                } else {
                                    log.trace("fingerprint initcipher not ok");
                                    getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE)
                                            .edit()
                                            .remove("cin_fingerprint_crypted_pin")
                                            .remove("cin_fingerprint_cipher_iv")
                                            .apply();

                                    if (initCipher()) {
                                        FingerprintAuthenticationFragment.logger.trace("started");
                                        mFragment.callback = this;
                                        FingerprintAuthenticationFragment.logger.trace("started");
                                        mFragment.stage = FingerprintAuthenticationFragment.FingerprintStage.NEW_FINGERPRINT_ENROLLED;
                                        mFragment.setCryptoObject(new FingerprintManager.CryptoObject(mCipher));
                                        mFragment.show(getFragmentManager(), "cinFingerprintAuthFragment");
                                    } else {
                                        log.error("failed to init fingerprint cipher after enroll");
                                        dismissFingerprintFragment();
                                        getApplicationContext().getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE)
                                                .edit()
                                                .remove("cin_fingerprint_crypted_pin")
                                                .remove("cin_fingerprint_cipher_iv")
                                                .apply();
                                        deleteKey();
                                        showMessageDialog(R.string.authenticationNeededTitle, R.string.authenticationFailedHasToRestart, true);
                                    }
                                }
                            } catch (Exception e) {
                                log.error("failed to init fingerprint cipher: {}", e.getMessage());
                                e.printStackTrace();

                                dismissFingerprintFragment();
                                getApplicationContext().getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE).edit()
                                        .remove("cin_fingerprint_crypted_pin")
                                        .remove("cin_fingerprint_cipher_iv")
                                        .apply();
                                deleteKey();
                                showMessageDialog(R.string.authenticationNeededTitle, R.string.authenticationFailedHasToRestart, true);
                            }
                        } else {
                            log.trace("lock or fingerprints missing");

                            boolean activityDetected = false;
                            try {
                                ActivityInfo activityInfo = getApplicationContext()
                                        .getPackageManager()
                                        .resolveActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY)
                                        .activityInfo;

                                activityDetected = activityInfo.exported;

                            } catch (Exception e) {
                                log.warn("settings activity not available");
                                activityDetected = false;
                            }

                            boolean shouldOfferFingerprintMode;
                            try {
                                shouldOfferFingerprintMode = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                                        .getMethod("\u02bb\u02ca").invoke(dbHelper);
                            } catch (Throwable e) {
                                throw rethrow(e.getCause());
                            }

                            // Settings available: prompt with settings, naming the PIN too when
                            // there is no secure lock. Settings not available: an info prompt when
                            // the lock is secure, otherwise the settings prompt with the PIN
                            // variant.
                            if (activityDetected && shouldOfferFingerprintMode) {

                                log.trace("settings available & should offer fingerprint mode");

                                if (keyguardOk) {
                                    log.trace("settings available & should offer fingerprint mode > keyguard secure");
                                    showSettingsPrompt(true, R.string.fingerprintOfferSettings);
                                } else {
                                    log.trace("settings available & should offer fingerprint mode > keyguard NOT secure");
                                    showSettingsPrompt(true, R.string.fingerprintOfferSettingsAndPin);
                                }

                            } else if (!activityDetected && shouldOfferFingerprintMode) {

                                if (keyguardOk) {
                                    showSettingsPrompt(false, R.string.fingerprintFakeOfferSettings);
                                } else {
                                    showSettingsPrompt(true, R.string.fingerprintFakeOfferSettingsAndPin);
                                }

                            } else if (!shouldOfferFingerprintMode) {
                                log.trace("skipping offering device fingerprint enroll - user preference");
                            }
                        }
                    } else {
                        log.trace("no fingerprint hardware available");
                    }
                }
            } else {
                log.trace("fingerprint cycle 2");
            }
        }

        updateForPinMode();

        // Called with clearCache true so no DataFetchTask starts; since closeAfterReconnect is
        // false, an online device just has any network dialog dismissed.
        if (inTimePhase) {
            showNetworkError(false, true);
        } else if (!NetworkReadyChecker.isConnected(this)) {
            int offlineEntryCount;
            try {
                offlineEntryCount = (Integer) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                        .getMethod("\u02cc").invoke(dbHelper);
            } catch (Throwable e) {
                throw rethrow(e.getCause());
            }

            if (offlineEntryCount == 0) {
                showNetworkError(false, true);
            }
        }

        log.debug("started");

        Context context = this.getApplicationContext();
        try {
            dbHelper = ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                    .getMethod("\u02ca", Context.class).invoke(null, context);
        } catch (Throwable e) {
            throw rethrow(e.getCause());
        }

        if (dbHelper == null) {
            finish();
        }

        boolean hasCompletedFirstRun;
        try {
            hasCompletedFirstRun = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                    .getMethod("\ua71e").invoke(dbHelper);
        } catch (Throwable e) {
            throw rethrow(e.getCause());
        }

        log.trace("hasAlreadyShownOverlay: {}, hasAlreadyShownExtendedOverview: {}, hRun: {}",
                overlayShown,
                extendedOverviewShown,
                hasCompletedFirstRun);

        // The extended overview is launched at most once per resume, and not right after the
        // first-run overlay was scheduled.
        if (!firstRunOverlayPending) {
            boolean completedFirstRun;
            try {
                completedFirstRun = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                        .getMethod("\ua71e").invoke(dbHelper);
            } catch (Throwable e) {
                throw rethrow(e.getCause());
            }

            if (completedFirstRun && !extendedOverviewShown && dbHelper != null) {
                boolean overlayRequested;
                try {
                    overlayRequested = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                            .getMethod("\u0640").invoke(dbHelper);
                } catch (Throwable e) {
                    throw rethrow(e.getCause());
                }

                if (overlayRequested) {
                    new Handler().postDelayed(() -> {
                        Intent overlayIntent = new Intent(getApplicationContext(), CinOverlayPaged.class);
                        overlayIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(overlayIntent);
                        overridePendingTransition(R.anim.push_out_to_left, R.anim.push_in_from_right);
                    }, 20);

                    extendedOverviewShown = true;
                }
            }
        }

        log.trace("finished");

        firstRunOverlayPending = false;

        // When the Windows enrollment flag is set, the stored "cin_found_windows" and
        // "cin_windows_ip" entries are removed on every resume.
        boolean checkForWindows = getApplicationContext()
                .getSharedPreferences("cin_windows_prefs", Context.MODE_PRIVATE)
                .getBoolean("cin_windows_user_have_enrolled", false);

        if (checkForWindows) {
            getApplicationContext()
                    .getSharedPreferences("cin_windows_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .remove("cin_found_windows")
                    .remove("cin_windows_ip")
                    .apply();
        }


        log.trace("finished");
    }

    private BroadcastReceiver fetchSpReceiver = new FetchSpCompleteReceiver(this);

    private BroadcastReceiver lockScreenReceiver = new LockScreenReceiver(this);

    @Override
    protected void onPause() {

        log.debug("started");


        super.onPause();

        if (openTask != null && !openTask.isCancelled()) {
            log.trace("cancelling active task");
            // Marks the task as interrupted before cancel(true), so the task can tell this
            // cancellation apart.
            openTask.interrupted = true;
            openTask.cancel(true);
        }

        dismissAllDialogs();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        overlayHandler.removeCallbacks(hideDialogRunnable);
        fetchTimeoutHandler.removeCallbacks(fetchTimeoutRunnable);

        openedFromBrowser = false;
        fingerprintNeedsSetup = false;

        pinFragment.pin = "";
        String hiddenPassword = new String(new char[pinFragment.pin.length()]).replace('\0', '*');
        pinFragment.tv_stars.setText(hiddenPassword);
        pinFragment.bt_unlock.setEnabled(false);

        // A first-run user is put back into NEW_PIN_FIRST by onResume, so this only matters for
        // existing PINs.
        pinMode = PinMode.LOGIN;
        updateForPinMode();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(failedOpenReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionOfflineReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionOnlineReceiver);

        fingerprintAuthenticated = false;
        extendedOverviewShown = false;

        if (finishOnPause) {
            finish();
        }

        log.trace("finished");
    }

    @Override
    protected void onStop() {
        log.debug("started");
        super.onStop();

        unregisterReceivers();

        log.trace("finished");
    }

    /**
     * Sets the title and keypad stage for pinMode; only LOGIN also redraws the remaining attempts.
     */
    private void updateForPinMode() {

        switch (pinMode) {
            case PinMode.LOGIN:
                setTitle("CaptureIn");
                pinFragment.updateForStage(PinInputFragment.PinStage.STAGE_ONE);
                updateAttemptsDisplay(false);
                break;
            case PinMode.NEW_PIN_FIRST:
                log.trace("setting activity title to enter new pin");
                setTitle(getResources().getString(R.string.title_enter_new_pin));
                pinFragment.updateForStage(PinInputFragment.PinStage.STAGE_TWO);
                break;
            case PinMode.NEW_PIN_SECOND:
                log.trace("setting activity title to reenter new pin");
                setTitle(getResources().getString(R.string.title_renter_new_pin));
                pinFragment.updateForStage(PinInputFragment.PinStage.STAGE_THREE);
                break;
            default:
                break;
        }

    }


    /**
     * Called by the open task once the PIN opened the database: the failed attempts are cleared and the first run
     * is over.
     */
    public final void finishUnlock() {
        resetAttempts();
        firstRun = false;
        // Stored so the next onResume starts in LOGIN mode.
        preferences.edit().putBoolean("firstRun", false).apply();
    }

    /**
     * Clears the counter and removes both lockout keys, so isInTimePhase returns false from now
     * on.
     */
    public final void resetAttempts() {
        log.debug("started");

        passAttempts = 0;
        preferences.edit().putInt("currentPassAttempts", passAttempts).remove("timephaseMode").remove("timephaseStartDate").apply();

        log.trace("finished");
    }

    /**
     * Returns true when the last fetch was less than an hour ago. The stamp is cleared when an
     * hour has passed or the clock went backwards. Example: fetched 09:30 and now 10:15 gives
     * 2700000 ms and true; now 10:30 gives 3600000 and false; a clock set back to 09:00 gives a
     * negative difference and false.
     */
    private boolean isSpListFresh() {
        log.debug("started");

        boolean isTimedOut = false;

        Time currentTime = buildCurrentTime();

        log.debug("lastSpFetchTime: {}, now: {}", lastSpFetchTime, currentTime);

        if (lastSpFetchTime != null) {
            long messureFromMillisecond = currentTime.toMillis(true);
            long secondMariTimeFrom = lastSpFetchTime.toMillis(true);
            long timeMillisDifference = messureFromMillisecond - secondMariTimeFrom;

            if (timeMillisDifference >= 3600000 || (messureFromMillisecond - secondMariTimeFrom < 0)) {
                lastSpFetchTime = null;
            } else {
                isTimedOut = true;
            }
        }

        log.trace("finished, retValue: {}", isTimedOut);

        return isTimedOut;
    }

    /**
     * Starts the fetch service when the list is stale, no fetch is running and the device is
     * online; the keypad stays disabled and the 55-second timeout is armed until the fetch ends.
     * Otherwise the overlay decision and the attempt policy run at once.
     */
    private void loadSpList() {
        log.debug("started");
        if (!isSpListFresh() && !fetchingSpList && NetworkReadyChecker.isConnected(this)) {
            this.startService(new Intent(this, CinRestSpManagement.class));

            log.debug("isFetchingSpList = true");
            fetchingSpList = true;
            pinFragment.disableKeypad();
            showProgressIfActive();
            fetchTimeoutHandler.postDelayed(fetchTimeoutRunnable, 55000L);
        } else {
            log.debug("splist still valid, skipping downloading");

            checkOverlayState();

            applyAttemptPolicy(false);
        }

        log.trace("finished");
    }


    /**
     * Dismisses the network dialog only when the device is back online and the dialog is showing.
     */
    public final void dismissNetworkDialog() {

        log.debug("started");

        Context context = this.getApplicationContext();
        try {
            dbHelper = ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                    .getMethod("\u02ca", Context.class).invoke(null, context);
        } catch (Throwable e) {
            throw rethrow(e.getCause());
        }

        if (NetworkReadyChecker.isConnected(this) && networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }

        log.trace("finished");
    }


    /**
     * With closeAfterReconnect false and a connection, only the old dialog is dismissed; otherwise
     * any progress, alert and network dialog is replaced by a cancelable network dialog.
     * clearCache false also starts a DataFetchTask first.
     */
    public final void showNetworkError(boolean closeAfterReconnect, boolean clearCache) {

        log.debug("started");

        Context context = this.getApplicationContext();
        try {
            dbHelper = ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                    .getMethod("\u02ca", Context.class).invoke(null, context);
        } catch (Throwable e) {
            throw rethrow(e.getCause());
        }

        if (NetworkReadyChecker.isConnected(this) && !closeAfterReconnect) {
            dismissNetworkDialog();
        } else {

            if (!clearCache) {
                new DataFetchTask(CinLockScreenActivity.this, null).execute();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            if (networkDialog != null && networkDialog.isShowing()) {
                networkDialog.dismiss();
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setTitle(R.string.MessageTitleNetworkError);
            alertDialogBuilder.setMessage(R.string.MessageTitleNetworkFail);

            alertDialogBuilder.setOnCancelListener(NetworkDialogCancelListener.create(this));
            networkDialog = alertDialogBuilder.create();
            networkDialog.show();
        }

        log.trace("finished");
    }



    /**
     * Leaves progressDialog and networkDialog alone; callers that need them gone dismiss them
     * separately.
     */
    private void dismissAllDialogs() {

        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();

        if (mFragment != null && mFragment.isAdded())
            mFragment.dismiss();
    }


    /**
     * Not cancelable and without buttons, so it stays until code dismisses alertDialog, for
     * example hideDialogRunnable or a new dialog.
     */
    private void showLockoutDialog() {
        log.debug("started");

        dismissAllDialogs();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.MessageTitleLockedOut);
        alertDialogBuilder.setMessage(R.string.spDownloadFailMessage);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        log.trace("finished");
    }

    /**
     * Replaces any current dialog with one OK-button message; title and message are resource ids.
     */
    private void showMessageDialog(int title, int message, boolean cancelable) {

        dismissAllDialogs();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setCancelable(cancelable);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.ok, null);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Not cancelable, so the user must choose a button; a neutral label of 0 or below leaves out
     * the neutral button and its listener.
     */
    private void showChoiceDialog (int message, int positiveBtnLabel, int neutralBtnLabel, int negativeBtnLabel, DialogInterface.OnClickListener positiveListener, DoNotShowAgainListener neutralListener, DialogInterface.OnClickListener negativeListener) {

        dismissAllDialogs();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setTitle(R.string.choiceTitle);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(positiveBtnLabel, positiveListener);

        if (neutralBtnLabel > 0) {
            alertDialogBuilder.setNeutralButton(neutralBtnLabel, neutralListener);
        }

        alertDialogBuilder.setNegativeButton(negativeBtnLabel, negativeListener);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Removing before posting keeps at most one hide pending; a duration of 0 runs it on the next
     * pass of the message loop.
     */
    private void scheduleHideDialog(long lockoutDuration) {
        log.debug("started");
        overlayHandler.removeCallbacks(hideDialogRunnable);
        overlayHandler.postDelayed(hideDialogRunnable, lockoutDuration);
        log.trace("finished");
    }

    /**
     * Returns false only when the reflective check reports the application as inactive.
     */
    private synchronized static boolean isAppActive() {
        boolean ret = true;
        boolean active;
        try {
            active = (Boolean) ReflectiveLoader.forName(decodeString(0, (byte) 0, 0))
                    .getMethod("\u02cf").invoke(null);
        } catch (Throwable e) {
            throw rethrow(e.getCause());
        }
        if (!active) {
            log.warn("application is not active");
            return false;
        }
        return ret;
    }

    // Builds the encoded lookup string that is passed to ReflectiveLoader.
    private static String decodeString(int lengthOffset, byte charOffset, int dataOffset) {
        int current = 5568 - charOffset * 2;
        int position = 0;
        byte[] data = keyBytes;
        int dataIndex = 4 - dataOffset * 4;
        int length = 1 - lengthOffset * 4;
        char[] chars = new char[length];
        if (data == null) {
            current = length + dataIndex;
            dataIndex++;
        }
        while (true) {
            chars[position] = (char) current;
            if (++position == length) {
                return new String(chars);
            }
            current += data[dataIndex];
            dataIndex++;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
