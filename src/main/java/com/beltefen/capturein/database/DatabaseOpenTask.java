/*
 * Opens the app's encrypted database on a background thread and, once it is open, sends the user
 * to the next screen. onPreExecute registers the task with the application component and shows a
 * progress dialog. doInBackground then runs openDatabase, which reaches a helper class only
 * through reflection in invokeHelper; decodeString builds that class's name. After the database
 * opens, the task stores service-provider entries from a JSON list, starts a certificate fetch and
 * can encrypt the PIN for fingerprint unlock. It then starts CinIdentities, CinQRScannerActivity
 * or WindowsLoginActivity according to mode; a cancel or the interrupted flag makes it close the
 * database instead, and a failed open is announced with a local broadcast.
 */
package com.beltefen.capturein.database;

import android.support.v4.content.LocalBroadcastManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.CursorJoiner;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.beltefen.capturein.AppController;
import com.beltefen.capturein.CinIdentities;
import com.beltefen.capturein.CinLockScreenActivity;
import com.beltefen.capturein.CinQRScannerActivity;
import com.beltefen.capturein.R;
import com.beltefen.capturein.services.CinRestCertificateFetchService;
import com.beltefen.capturein.view.activity.WindowsLoginActivity;

import java.io.UnsupportedEncodingException;
import java.security.KeyStore;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import net.sqlcipher.database.SQLiteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;
import unnamed.CertificateFetchTask;
import unnamed.NetworkReadyChecker;
import unnamed.ReflectiveLoader;

/**
 * Subclass of AsyncTask
 *
 * used for opening/closing the database
 */
public class DatabaseOpenTask extends AsyncTask {
    /**
     * Byte table read by decodeString: after the first character, each byte is subtracted from the
     * running character value to give the next one.
     */
    private static final byte[] encodedKey = { 106, 7, 126, -41 };

    private static final Logger logger = LoggerFactory.getLogger(DatabaseOpenTask.class);

    /*
    * mode:
    * 0: default
    * 2: open to Identities with QR String ready
    * */

    private static int decodeSeed = 109;
    /**
     * Selects the route taken after opening: the first constructor sets 0 and the second takes any
     * value. Only 0 and 2 show the dialog and start an activity; other values return after the
     * common steps.
     */
    private int mode = -1;
    /**
     * Passed to the helper to open the database and, when savePin is set, encrypted and stored for
     * fingerprint unlock.
     */
    private String pin = null;
    /**
     * Helper instance returned by the static factory call; openDatabase reassigns it several
     * times, so later calls use the most recently fetched instance.
     */
    private Object helper = null;
    private String qrText = null;
    /**
     * JSON array text of service-provider entries; the update step runs only when both this and
     * spListSha1 are non-null.
     */
    private String spListValues = null;
    private String spListSha1 = null;
    private boolean cancelled = false;
    private boolean savePin = false;
    /**
     * Public flag that other code can set; openDatabase checks it after opening and again before
     * routing, and closes the database instead of going on.
     */
    public boolean interrupted = false;
    /**
     * Static, so every task in the process shares it. Only this class can set it, and nothing here
     * resets it, so after one task starts CertificateFetchTask, later mode 0 runs no longer take
     * the CinIdentities route.
     */
    private static boolean certFetchStarted = false;

    /**
     * Created in onPreExecute only for modes 0 and 2; dismissed on completion or cancellation.
     */
    private ProgressDialog progressDialog;
    private Activity activity;
    private Context context = null;
    /**
     * Marked for injection. onPreExecute registers the task with the component before
     * doInBackground runs, and saveFingerprintPin calls doFinal on this cipher.
     */
    @Inject
    public Cipher mCipher;
    @Inject
    public KeyStore mKeyStore;

    /**
     * Default-mode constructor with no QR text. It keeps the activity for the dialog and for
     * starting screens, and the activity's application context for work off the UI thread.
     */
    public DatabaseOpenTask(AppCompatActivity app, String pin, String spListValues, String spListSha1, boolean savePin) {
        this.activity = app;
        this.mode = 0;
        this.pin = pin;
        this.spListValues = spListValues;
        this.spListSha1 = spListSha1;
        this.context = app.getApplicationContext();
        this.savePin = savePin;
    }

    /**
     * Constructor that takes an explicit mode; with mode 2, qrText is forwarded to CinIdentities
     * as the "qrText" extra.
     */
    public DatabaseOpenTask(AppCompatActivity app, int mode, String pin, String qrText, String spListValues, String spListSha1, boolean savePin) {
        logger.trace("constructor for browser launch");
        this.activity = app;
        this.mode = mode;
        this.pin = pin;
        this.qrText = qrText;
        this.spListValues = spListValues;
        this.spListSha1 = spListSha1;
        this.context = app.getApplicationContext();
        this.savePin = savePin;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        logger.debug("started");
        ((AppController) activity.getApplication()).component.register(this);
        // Replaces any dialog still showing before a new one is opened.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Only the two routing modes get a dialog; the final true makes it indeterminate.
        if (mode == 0 || mode == 2) {
            progressDialog = ProgressDialog.show(activity, activity.getResources().getString(R.string.general_please_wait), activity.getResources().getString(R.string.opening_database_wait), true);
        }
        logger.trace("finished");
    }

    @Override
    protected void onPostExecute(Object obj) {
        logger.debug("started");
        // Dismisses the dialog whatever openDatabase did; every return path in openDatabase yields
        // null.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        logger.trace("finished");
    }


    @Override
    protected Object doInBackground(Object[] params) {
        // Runs the whole open-and-route sequence on the background thread; the params are ignored.
        return openDatabase();
    }

    @Override
    protected void onCancelled() {
        logger.debug("started");
        super.onCancelled();
        // onCancelled runs only after openDatabase returned, so openDatabase checks isCancelled()
        // itself and closes the database instead of starting an activity.
        this.cancelled = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * primary method for opening the database
     * interprets the mode code to determine whether to launch
     * the Identities activity, the QR scanner or the Windows login activity
     * or to close the database because of a cancelled task.
     */
    private CursorJoiner.Result openDatabase() {
        // Without a context neither the helper nor the failure broadcast can be reached, so the
        // task ends without broadcasting.
        if (context == null){
            logger.error("mContext is null in open task");
            return null;
        }
        // Static call on the helper class with the context; a null result ends the task silently,
        // without the failure broadcast.
        helper = invokeHelper(null, "\u02ca", new Class<?>[] { Context.class }, context);
        if (helper == null) {
            return null;
        }
        // The Boolean result of this no-argument call is read as the ready state; the open attempt
        // is skipped when it is already true.
        boolean ready = (Boolean) invokeHelper(helper, "\u02ca", null);
        if (!ready) {
            try {
                logger.debug("attempting to open db");
                // Opens with the PIN. invokeHelper rethrows the invoked method's own exception, so
                // an SQLiteException from this call reaches the catch below rather than a
                // reflection wrapper.
                invokeHelper(helper, "\u02ca", new Class<?>[] { String.class }, pin);
            } catch (SQLiteException ex) {
                logger.error("failed to open database. Error {}", ex.getMessage());
                // Closes after a failed open; the readiness checks below then decide whether the
                // failure broadcast is sent.
                invokeHelper(helper, "\u1fbe", null);
            }
        }
        if (helper != null) {
            ready = (Boolean) invokeHelper(helper, "\u02ca", null);
            // An interrupt that arrives while the database opens closes it and returns, with no
            // routing and no broadcast.
            if (ready && interrupted) {   // database is open but interrupt called
                logger.warn("interrupt requested");
                invokeHelper(helper, "\u1fbe", null);
                return null;
            }
        }
        if (helper != null) {
            ready = (Boolean) invokeHelper(helper, "\u02ca", null);
            if (ready) {
                logger.debug("started");
                logger.debug("spListValues: {}, spListSha1: {}", spListValues, spListSha1);
                // update serviceproviderUrls in database
                if (spListValues != null && spListSha1 != null && context != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(spListValues);
                        helper = invokeHelper(null, "\u02ca", new Class<?>[] { Context.class }, context);
                        if (helper != null && (Boolean) invokeHelper(helper, "\u141d", new Class<?>[] { String.class }, spListSha1)) {
                            // Each element is written on its own: a malformed element is logged
                            // and skipped, so the rest are still stored. Keys that are absent come
                            // through as null because of optString(key, null).
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject itemDict = jsonArray.getJSONObject(i);
                                    if (itemDict != null) {
                                        String guid = itemDict.optString("guid", null);
                                        String type = itemDict.optString("type", null);
                                        String name = itemDict.optString("name", null);
                                        String start = itemDict.optString("start", null);
                                        String end = itemDict.optString("end", null);
                                        String loginurl = itemDict.optString("loginurl", null);
                                        String enrollurl = itemDict.optString("enrollurl", null);
                                        // Passes the seven fields in this fixed order: guid, type,
                                        // name, start, end, loginurl, enrollurl.
                                        invokeHelper(helper, "\u02cb",
                                                new Class<?>[] { String.class, String.class, String.class, String.class,
                                                        String.class, String.class, String.class },
                                                guid,
                                                type,
                                                name,
                                                start,
                                                end,
                                                loginurl,
                                                enrollurl);
                                    }
                                } catch (JSONException ex) {
                                    logger.warn("error parsing inner array results");
                                }
                            }
                            logger.trace("finished");
                        }
                    } catch (JSONException ex) {
                        // Text that does not parse as a JSON array skips the whole update; the
                        // certificate step and routing still run.
                        logger.warn("JSONException creating array from parm: {}", ex.getMessage());
                        logger.trace("finished");
                    }
                }
                // When this call returns true, a CertificateFetchTask starts and the static flag
                // records it. Otherwise CinRestCertificateFetchService starts only if the helper
                // reports ready and the network is connected.
                if ((Boolean) invokeHelper(helper, "\uff9e", null)) {
                    DatabaseOpenTask.certFetchStarted = true;
                    CertificateFetchTask task = new CertificateFetchTask(context);
                    task.execute();
                } else {
                    logger.debug("started");
                    if (context != null) {
                        helper = invokeHelper(null, "\u02ca", new Class<?>[] { Context.class }, context);
                        if (helper != null && (Boolean) invokeHelper(helper, "\u02ca", null)) {
                            if(NetworkReadyChecker.isConnected(context)) {
                                Intent certificateFetchService = new Intent(context, CinRestCertificateFetchService.class);
                                context.startService(certificateFetchService);
                                logger.trace("finished");
                            } else {
                                logger.warn("finished without retrieving missing certs due to network offline status");
                            }
                        } else {
                            logger.warn("database not ready - finishing");
                        }
                    }
                }
                // Stores the encrypted PIN only when the caller asked for it.
                if (savePin) {
                    saveFingerprintPin(pin);
                } else {
                    logger.trace("skipping saving for fingerprints");
                }
                // This no-argument helper call runs once, after the certificate step and before
                // routing, whatever the mode.
                invokeHelper(helper, "\u1da5", null);
                if (mode == 0) {   // default

                    // finishUnlock runs before the cancel check, so the lock screen is told to
                    // finish even when the database is then closed.
                    if(activity instanceof CinLockScreenActivity) {
                        ((CinLockScreenActivity) activity).finishUnlock();
                    }
                    logger.debug("started");
                    if (!isCancelled() && !interrupted) {
                        logger.debug("app unlocked, proceeding to CinQRScannerActivity");
                        // Starts true and is cleared when any of three things holds: the integer
                        // call returns non-zero, the second Boolean call returns true, or a
                        // certificate fetch has started. For example, an integer result of 0, a
                        // false Boolean result and no fetch started leave it true, and the run
                        // goes to CinIdentities.
                        boolean fetchingCerts = true;
                        if(helper != null) {
                            if((Boolean) invokeHelper(helper, "\u02ca", null)) {
                                if((Integer) invokeHelper(helper, "\u0971\u1fbe", null) != 0
                                        || (Boolean) invokeHelper(helper, "\u02bc", null)
                                        || DatabaseOpenTask.certFetchStarted) {
                                    fetchingCerts = false;
                                }
                            }
                        }
                        if(fetchingCerts) {
                            logger.debug("started");
                            if (!isCancelled() && !interrupted) {
                                logger.debug("app unlocked, proceeding to CinIdentities for empty run");
                                if (context != null && activity != null) {
                                    // The same static helper call is made before each activity
                                    // start in this method.
                                    invokeHelper(null, "\uff9f", null);
                                    Intent identitiesIntent = new Intent(context, CinIdentities.class);
                                    // NO_HISTORY keeps the started screen off the back stack, and
                                    // CLEAR_TOP removes activities above an existing instance of
                                    // it.
                                    identitiesIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivity(identitiesIntent);
                                }
                                return null;
                            } else {
                                logger.trace("open task cancelled, closing");
                                // get a reference to the database and close it.
                                if (context == null){
                                    logger.error("mContext is null in close task");
                                    return null;
                                }
                                // Unlike the other close paths, a failure to get the helper here
                                // is logged and ends the task instead of propagating.
                                try {
                                    helper = invokeHelper(null, "\u02ca", new Class<?>[] { Context.class }, context);
                                } catch (Exception ex) {
                                    logger.error("failed to retrieve helper one");
                                    return null;
                                }
                                if (helper == null || context == null) {
                                    return null;
                                }

                                if ((Boolean) invokeHelper(helper, "\u02ca", null)) {
                                    try {
                                        logger.debug("attempting to close db");
                                        invokeHelper(helper, "\u1fbe", null);
                                    } catch (SQLiteException ex) {
                                        logger.warn("failed to close database. Error {}", ex.getMessage());
                                    }
                                }
                            }
                            return null;
                        } else {
                            if (context != null && activity != null) {
                                // A pending Windows login is read from cin_windows_prefs: a flag
                                // under cin_found_windows and an address under cin_windows_ip.
                                SharedPreferences preferences = context.getSharedPreferences("cin_windows_prefs", Context.MODE_PRIVATE);
                                boolean windowsTriggered = preferences.getBoolean("cin_found_windows", false);
                                if(windowsTriggered) {
                                    AppController controller = AppController.getInstance();
                                    // Releases the helper held by AppController before handing
                                    // over to the Windows login screen.
                                    if (controller.helper != null) {
                                        controller.helper.release();
                                    }
                                    invokeHelper(null, "\uff9f", null);
                                    Intent windowsIntent = new Intent(context, WindowsLoginActivity.class);
                                    windowsIntent.putExtra("ipAddress", preferences.getString("cin_windows_ip", null));
                                    windowsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // Both keys are removed before the activity starts, so one
                                    // stored flag leads to the Windows route only once; apply
                                    // writes them in the background.
                                    preferences.edit().remove("cin_found_windows").remove("cin_windows_ip").apply();
                                    activity.startActivity(windowsIntent);
                                } else {
                                    // With no Windows request pending, the run goes to the QR
                                    // scanner.
                                    invokeHelper(null, "\uff9f", null);
                                    Intent qrScannerIntent = new Intent(context, CinQRScannerActivity.class);
                                    qrScannerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivity(qrScannerIntent);
                                }
                            }
                            return null;
                        }
                    } else {
                        // Cancel or interrupt seen right after unlocking: the task fetches the
                        // helper again and closes the database if it reports ready; a failure to
                        // close is only logged.
                        logger.trace("open task cancelled, closing");
                        // get a reference to the database and close it.
                        if (context == null){
                            logger.error("mContext is null in close task");
                            return null;
                        }
                        helper = invokeHelper(null, "\u02ca", new Class<?>[] { Context.class }, context);
                        if (helper != null && (Boolean) invokeHelper(helper, "\u02ca", null)) {
                            try {
                                logger.debug("attempting to close db");
                                invokeHelper(helper, "\u1fbe", null);
                            } catch (SQLiteException ex) {
                                logger.warn("failed to close database. Error {}", ex.getMessage());
                            }
                        }
                    }
                    return null;
                } else if (mode == 2) {     // identities with qr string
                    if(activity != null && activity instanceof CinLockScreenActivity) {
                        ((CinLockScreenActivity) activity).finishUnlock();
                    }

                    logger.debug("started");
                    if (!isCancelled() && !interrupted) {
                        logger.debug("app unlocked, proceeding to CinIdentities with qrString");
                        if (context != null && activity != null) {
                            invokeHelper(null, "\uff9f", null);
                            Intent identitiesIntent = new Intent(context, CinIdentities.class);
                            identitiesIntent.putExtra("qrText", qrText);
                            identitiesIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(identitiesIntent);
                            activity.finish();
                        }
                        return null;
                    } else {
                        logger.trace("open task cancelled, closing");
                        // get a reference to the database and close it.
                        if (context == null){
                            logger.error("mContext is null in close task");
                            return null;
                        }
                        helper = invokeHelper(null, "\u02ca", new Class<?>[] { Context.class }, context);
                        if (helper != null && (Boolean) invokeHelper(helper, "\u02ca", null)) {
                            try {
                                logger.debug("attempting to close db");
                                invokeHelper(helper, "\u1fbe", null);
                            } catch (SQLiteException ex) {
                                logger.warn("failed to close database. Error {}", ex.getMessage());
                            }
                        }
                    }
                    return null;
                }
                // Modes other than 0 and 2 end here without starting any screen.
                return null;
            }
        }
        // Reached when the helper still reports not ready after the open attempt; receivers
        // registered with LocalBroadcastManager for the "failedDatabaseOpen" action are notified.
        logger.warn("could not open database");
        Intent failedIntent = new Intent("failedDatabaseOpen");
        LocalBroadcastManager.getInstance(context).sendBroadcast(failedIntent);
        return null;
    }

    /**
     * Encrypts the pin with mCipher and stores it for fingerprint unlocking.
     */
    private boolean saveFingerprintPin(String pin) {
        logger.trace("started");
        // A null PIN cannot be encrypted, so nothing is stored and the method returns false.
        if (pin == null) {
            logger.warn("cant prepare for null");
            return false;
        }

        try {
            // Encrypts the UTF-8 bytes in a single doFinal call, using the injected cipher as it
            // is already configured.
            byte[] encrypted = mCipher.doFinal(pin.getBytes("UTF-8"));
            // DEFAULT output wraps long lines and ends with a newline; Base64.decode with DEFAULT
            // accepts that form.
            String encryptedString = Base64.encodeToString(encrypted, Base64.DEFAULT);
            // Overwrites any value saved earlier under the same key.
            context.getSharedPreferences("cin_fingerprint_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putString("cin_fingerprint_crypted_pin", encryptedString)
                    .apply();

            return true;

        } catch (BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException ex) {
            logger.error("error saving for fingerprint: {}", ex.getMessage());
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        return false;
    }

    /**
     * Invokes the named method of the helper class on target (null for static methods)
     * and rethrows the cause of any failure.
     */
    private static Object invokeHelper(Object target, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            // The class is looked up by name on every call, and decodeString builds that name from
            // fixed seeds. getMethod matches a public method by name and exact parameter types; a
            // null parameterTypes array means no parameters.
            return ReflectiveLoader.forName(decodeString((byte) 0, (short) 0, (byte) -1))
                    .getMethod(methodName, parameterTypes).invoke(target, args);
        } catch (Throwable e) {
            // Throws the cause without its wrapper, so callers can catch exceptions such as
            // SQLiteException directly. For an InvocationTargetException, the cause is the
            // exception thrown by the invoked method.
            throw DatabaseOpenTask.<RuntimeException>rethrow(e.getCause());
        }
    }

    /**
     * Decodes a string stored in encodedKey.
     */
    private static String decodeString(byte lengthSeed, short charSeed, byte indexSeed) {
        // Builds lengthSeed * 4 + 1 characters; for example, lengthSeed 1 gives five. The first
        // character is 5568 - charSeed * 4, and each later one is the previous value minus the
        // next byte of encodedKey, read from index indexSeed + 5 onward.
        int index = indexSeed + 4;
        int current = 5568 - charSeed * 4;
        int position = 0;
        byte[] data = encodedKey;
        int length = lengthSeed * 4 + 1;
        char[] chars = new char[length];
        int last = length - 1;
        if (data == null) {
            current = last + -current;
        }
        while (true) {
            index++;
            chars[position] = (char) current;
            // The post-increment compares the slot just written, so the loop returns right after
            // the last character is stored and never reads a byte past it.
            if (position++ == last) {
                return new String(chars);
            }
            current += -data[index];
        }
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is erased, so any Throwable,
     * checked or not, leaves invokeHelper without being declared. The RuntimeException return type
     * only lets the caller write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
