/*
 * A settings screen that shows one of two preference layouts, chosen by API level, fingerprint
 * permission and fingerprint hardware, and reacts to preference changes while it is resumed. Each
 * change first refreshes helperInstance through a class loaded by name, then branches on the key.
 * A support incident value is checked and parsed into a root logger level plus an end time written
 * back as "loglevel" and "logEndDate". A "loglevel" change sets the root logger directly unless
 * the static flag shows the incident branch made it. Alerts share one dialog field, and checked
 * exceptions from reflection are unwrapped and rethrown unchecked.
 */
package com.beltefen.capturein;

import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import ch.qos.logback.classic.Level;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ReflectiveLoader;
import unnamed.LogLevelParser;
import unnamed.DialogClickListener;
import unnamed.FingerprintPreferenceClickListener;

public class CinPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final byte[] encodedBytes = new byte[]{(byte) 105, (byte) 103, (byte) 62, (byte) -67};
    private static int seed = 176;
    private static final Logger log = LoggerFactory.getLogger(CinPreferences.class);
    /**
     * Static, so it is shared by every instance. The incident branch sets it just before writing
     * "loglevel", so the nested "loglevel" callback skips its helper call and level switch. That
     * callback, or the incident branch after apply, clears it again.
     */
    private static boolean suppressLevelUpdate = false;
    /**
     * The one alert on screen. showDialog replaces it, and onPause dismisses it so it does not
     * outlive the activity's window.
     */
    private AlertDialog dialog = null;
    /**
     * Set from the loaded class's static factory at the start of every preference change, so later
     * branches in the same call can invoke instance methods on it. It stays null until the first
     * change arrives.
     */
    private Object helperInstance = null;

    /**
     * Without the permission it asks for it with request code 1, and onRequestPermissionsResult
     * handles the answer. With the permission, a missing secure lock screen is reported before
     * missing enrolled fingerprints, and only when both exist does it run the loaded class's
     * static method and close the activity.
     */
    public static void startFingerprintSetup(CinPreferences activity) {
        try {
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT)==PackageManager.PERMISSION_GRANTED){
                FingerprintManager fingerprintManager=(FingerprintManager)activity.getSystemService(FingerprintManager.class);
                KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(KeyguardManager.class);
                if(!keyguardManager.isKeyguardSecure())
                    activity.showDialog(R.string.no_fingerprint_error, R.string.no_pin_explanation, null);
                else if(!fingerprintManager.hasEnrolledFingerprints())
                    activity.showDialog(R.string.no_fingerprint_error, R.string.no_fingerprint_explanation, null);
                else {
                    String className = decode((short) 0, 0, 0);

                    Class clazz;

                    try {
                        clazz = ReflectiveLoader.forName(className);
                    } catch (Throwable e) {
                        // Unwraps whatever the loader wrapped. A caught throwable with no cause
                        // makes this throw null, which raises a NullPointerException instead.
                        throw e.getCause();
                    }

                    try {
                        Method method = clazz.getMethod("\uff9f");
                        // A null receiver only works for a static method.
                        // InvocationTargetException carries the method's own failure as its cause,
                        // which the catch unwraps.
                        method.invoke(null);
                    } catch (Throwable th) {
                        throw th.getCause();
                    }
                    // Reached only if the call returned normally; a failure skips finish and
                    // leaves through rethrow.
                    activity.finish();
                    return;
                }
            }
            else
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.USE_FINGERPRINT}, 1);
        } catch (Throwable undeclared) {
            // T in rethrow's throws clause is inferred as RuntimeException here, so a checked
            // throwable escapes without a throws clause. The leading throw only satisfies the
            // compiler, because rethrow never returns.
            throw rethrow(undeclared);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FingerprintManager and runtime permissions start at API 23, so 22 and below always get
        // the older layout.
        if (Build.VERSION.SDK_INT <= 22) {
            addPreferencesFromResource(R.xml.preferences_old);
        } else {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT)==PackageManager.PERMISSION_GRANTED){
                FingerprintManager fingerprintManager=(FingerprintManager)getSystemService(FingerprintManager.class);
                if(fingerprintManager.isHardwareDetected()){
                    addPreferencesFromResource(R.xml.preferences);
                    // The click listener is attached only in the layout that holds the fingerprint
                    // preference.
                    findPreference(getString(R.string.sett_fingerprint)).setOnPreferenceClickListener(new FingerprintPreferenceClickListener(this));
                }
                else
                    addPreferencesFromResource(R.xml.preferences_old);
            }
            else{
                // The older preferences show until the user answers; onRequestPermissionsResult
                // then fills the screen anew.
                addPreferencesFromResource(R.xml.preferences_old);
                // Request code 1 matches the only case that onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.USE_FINGERPRINT}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch(requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // addPreferencesFromResource merges into the current screen, so clearing it
                    // first stops the two layouts from stacking.
                    setPreferenceScreen(null);
                    addPreferencesFromResource(R.xml.preferences);
                    Preference fingerprintPref = findPreference(getString(R.string.sett_fingerprint));
                    fingerprintPref.setOnPreferenceClickListener(new FingerprintPreferenceClickListener(this));
                } else {
                    setPreferenceScreen(null);
                    addPreferencesFromResource(R.xml.preferences_old);
                }
            }
            default:
                // do nothing
        }
    }

    @Override
    public void onBackPressed() {
        Context ctx = getApplicationContext();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so changes made while paused never reach
        // this listener.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            log.debug("started");
            Context context = getApplicationContext();

            Class clazz;
            // The class is looked up and its factory called before any key test, so every changed
            // key, related or not, replaces helperInstance.
            String className = decode((short) 0, 0, 0);
            try {
                clazz = ReflectiveLoader.forName(className);
            } catch (Throwable e) {
                throw e.getCause();
            }
            try {
                Method method = clazz.getMethod("\u02ca", Context.class);

                helperInstance = method.invoke(null, context);
            } catch (Throwable th) {
                throw th.getCause();
            }
            SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

            if (key.equals(getString(R.string.sett_support_incident_number_key))) {
                ch.qos.logback.classic.Logger rootLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
                String newSupportIncidentNumber = defaultSharedPrefs.getString(getString(R.string.sett_support_incident_number_key), "");
                log.trace("newSupportIncidentNumber: {}", newSupportIncidentNumber);
                SharedPreferences.Editor editor = defaultSharedPrefs.edit();
                // Three outcomes: a valid non-empty value sets a parsed level and end time, a
                // valid empty value turns logging off, and an invalid value is erased with an
                // error dialog.
                if(LogLevelParser.isValid(newSupportIncidentNumber)) {
                    if (!newSupportIncidentNumber.equalsIgnoreCase("")) {
                        ch.qos.logback.classic.Level level = LogLevelParser.parseLevel(newSupportIncidentNumber);
                        rootLogger.setLevel(level);
                        // apply below fires the "loglevel" callback, and this flag makes that
                        // callback leave the level just set alone.
                        suppressLevelUpdate = true;
                        // Only these five levels are written back. Any other parsed level, such as
                        // INFO, leaves "loglevel" unchanged while "logEndDate" is still written.
                        if (level == Level.OFF) {
                            editor.putString("loglevel", "off");
                        } else if (level == Level.DEBUG) {
                            editor.putString("loglevel", "debug");
                        } else if (level == Level.ERROR) {
                            editor.putString("loglevel", "error");
                        } else if (level == Level.TRACE) {
                            editor.putString("loglevel", "trace");
                        } else if (level == Level.WARN) {
                            editor.putString("loglevel", "warn");
                        }
                        // The end time in milliseconds comes from the duration parsed out of the
                        // same incident string.
                        editor.putLong("logEndDate", LogLevelParser.parseDuration(newSupportIncidentNumber).toMillis(true));
                        editor.apply();
                        // apply() has told this listener of any "loglevel" change already; when the
                        // stored level did not change, no callback cleared the flag.
                        suppressLevelUpdate = false;
                    } else {
                        rootLogger.setLevel(Level.OFF);
                        editor.putString("loglevel", "off");
                        // Removing the end time together with setting "off" leaves no timed
                        // logging behind. Because the flag stays false, a changed "loglevel" makes
                        // its callback run the helper call and set OFF again.
                        editor.remove("logEndDate");
                        editor.apply();
                    }
                }
                else{
                    // Removing the key calls this listener again for the same key, where the value
                    // now reads as the empty default.
                    editor.remove(getString(R.string.sett_support_incident_number_key));
                    editor.apply();
                    showDialog(R.string.sett_support_error_header, R.string.sett_support_incident_reference_invalid, null);
                }
            }
            else if (key.equals("loglevel")){
                ch.qos.logback.classic.Logger rootLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
                if(!suppressLevelUpdate) {
                    try {
                        Method method = ReflectiveLoader.forName(decode((short) 0, 0, 0)).getMethod("\u0971\u02bb");

                        method.invoke(helperInstance);
                    } catch (Throwable th) {
                        throw th.getCause();
                    }
                    // A missing key reads as "off", and any unrecognised string also ends in OFF
                    // through the default case.
                    String newLevel = defaultSharedPrefs.getString("loglevel", "off");
                    log.trace("newLevel: {}", newLevel);
                    Level level=null;
                    switch (newLevel) {
                        case "off":
                            level = Level.OFF;
                            log.trace("setting logging {}", "off");
                            break;
                        case "debug":
                            level = Level.DEBUG;
                            log.trace("setting logging {}", "debug");
                            break;
                        case "error":
                            level = Level.ERROR;
                            log.trace("setting logging {}", "error");
                            break;
                        case "trace":
                            level = Level.TRACE;
                            log.trace("setting logging {}", "trace");
                            break;
                        case "warn":
                            level = Level.WARN;
                            log.trace("setting logging {}", "warn");
                            break;
                        default:
                            log.trace("setting logging DEFAULT {}", "off");
                            level = Level.OFF;
                    }
                    rootLogger.setLevel(level);
                }
                // Cleared whether or not the update was skipped, so only one "loglevel" change is
                // ever suppressed per incident write.
                suppressLevelUpdate = false;
            }
            else if (key.equals(getString(R.string.sett_autoupload_key))) {
                boolean newAutoUploadEnabled = defaultSharedPrefs.getBoolean(getString(R.string.sett_autoupload_key), false);
                // Only turning auto upload off is checked. If the helper reports false, the
                // setting is forced back on, and that write calls this listener again with true,
                // which skips this branch.
                if (!newAutoUploadEnabled) {
                    boolean hasPermission = false;
                    try {
                        // The helper must return a non-null Boolean. Unboxing a null fails inside
                        // this try and leaves through the catch below.
                        Boolean bool = (Boolean) ReflectiveLoader.forName(decode((short) 0, 0, 0)).getMethod("\u1427").invoke(helperInstance);
                        hasPermission = bool;
                    } catch (Throwable th2) {
                        throw th2.getCause();
                    }
                    if (!hasPermission) {
                        SharedPreferences.Editor editor2 = defaultSharedPrefs.edit();
                        editor2.putBoolean(getString(R.string.sett_autoupload_key), true);
                        editor2.apply();
                        showDialog(R.string.sett_auto_upload_permission_error_header, R.string.sett_auto_upload_permission_error, new DialogClickListener(this));
                    }
                }
            }
            else if(key.equals(getString(R.string.sett_fingerprint))){
                log.trace("setting shouldOfferFingerprintEnroll");
                SharedPreferences.Editor editor=defaultSharedPrefs.edit();
                // Any change to the fingerprint setting, on or off, marks the fingerprint offer as
                // due.
                editor.putBoolean(getString(R.string.fingerprintShouldOffer), true);
                editor.apply();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The dialog is not cancelable, so only its OK button closes it. A null listener makes OK
     * simply dismiss it, and any dialog still showing is dismissed first so only one is ever on
     * screen.
     */
    private void showDialog(int titleId, int msgId, DialogClickListener dialogClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setPositiveButton(R.string.ok, dialogClickListener);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.create();
        dialog.show();
    }

    // Builds a string from a start value and the running sum of the encoded bytes.
    private static String decode(short s, int i, int i1) {
        // The char count is 1 - 2i, so i must be 0 or less for a non-empty array. Each char after
        // the first adds the next signed byte, starting at index 4 - 4s, to the previous char
        // value, and a read past the four table entries throws ArrayIndexOutOfBoundsException.
        int index = 0;
        int length = 1 - i * 2;
        int byteIndex = 4 - s * 4;
        int value = 5568 - i1 * 4;
        byte[] bytes = encodedBytes;
        char[] chars = new char[length];
        int last = length - 1;
        if (bytes == null) {
            value = byteIndex + value;
            byteIndex++;
        }

        while (true) {
            chars[index] = (char) value;
            if (index == last) {
                return new String(chars);
            }
            index++;
            value += bytes[byteIndex];
            byteIndex++;
        }
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged whatever
        // its type.
        throw (T) thrown;
    }
}
