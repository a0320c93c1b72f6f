/*
 * Drives a QR-scanning screen on top of the zxing CaptureActivity. It shows camera-init, status
 * and failure feedback, and reacts to scanner events that arrive as local broadcasts to six
 * receivers. These receivers are registered in onCreate and onResume and removed in onPause and
 * onStop. Most decisions come from methods of a helper class that is looked up by a name built in
 * decodeString and called by reflection: whether a helper object exists, whether to finish,
 * whether to show an overlay or landscape display. The public static methods at the end read and
 * write the activity's private dialog, toast, timer and helper fields, and post its toast
 * runnables to the UI thread.
 */
package com.beltefen.capturein;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.zxing.client.android.CaptureActivity;
import com.beltefen.capturein.services.CinRestRevoke;

import java.util.Date;
import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ActionHandler;
import unnamed.CameraManagerOkReceiver;
import unnamed.FailedDecodeReceiver;
import unnamed.HandleDecodeStartReceiver;
import unnamed.NegativeClickListenerFactory;
import unnamed.PositiveClickListenerFactory;
import unnamed.QrScanReceiver;
import unnamed.ReflectiveLoader;
import unnamed.RetryScanTask;
import unnamed.ScanTimeoutTask;
import unnamed.UnsupportedCameraReceiver;

public class CinQRScannerActivity extends CaptureActivity {

    // encoded name of the helper class that is resolved at runtime
    private static final byte[] ENCODED_NAME = {50, 101, -114, -70};

    private static final Logger LOG = LoggerFactory.getLogger(CinQRScannerActivity.class);

    /**
     * Shared by all instances as the reference time for showThrottledToast. onResume resets it, so
     * that method depends on onResume having run at least once, or getTime() is called on null.
     */
    public static Date lastMessageTime = null;

    /**
     * Holds at most one progress dialog. The camera-init dialog from onResume and the one from
     * showProgressDialog both go here, and each replacement dismisses the previous dialog first.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Holds the result of the reflective factory call made in onCreate and onResume; a null result
     * leads those methods to call finish().
     */
    private Object databaseHelper = null;
    /**
     * Bound only in onResume, so onUnsupportedCameraClick relies on onResume having run first.
     */
    private TextView statusText = null;

    /**
     * Both timers are cancelled on pause, stop and timeout. A cancelled Timer rejects new tasks,
     * so every reschedule creates a new Timer instead of reusing the old one.
     */
    private Timer retryTimer = null;
    private Timer timeoutTimer = null;
    private Toast toast = null;
    private static int decodeOffset = 150;

    private View scanFrameView;

    /**
     * Public so onPause can dismiss the choice dialog and showChoiceDialog can replace it.
     */
    public AlertDialog alertDialog = null;

    /**
     * cancels all timers, and quits this activity.
     * this is used to give the user some feedback when the code shows no activity behind the scenes.
     */
    private final Runnable quitAfterTimeoutRunnable = () -> {
        LOG.debug("runnableQuitScanningAfterTimeoutReached started");

        // cancel known timers
        if (retryTimer != null) retryTimer.cancel();
        if (timeoutTimer != null) timeoutTimer.cancel();

        // cancel toasts
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        // The old toast is cancelled first, so only the timeout message is visible. This runnable
        // is only posted through runOnUiThread, so the Handler below binds to the UI thread, and
        // finish() runs there 2000 ms later, after the user has had time to read the message.
        toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.scannerActivityTextScanFailedDueToTimeout), Toast.LENGTH_LONG);
        toast.show();

        // finish after having the user read the toast
        new Handler().postDelayed(() -> {
            LOG.debug("finishing because no valid qr code scanned");
            finish();
        }, 2000);

        LOG.trace("runnableQuitScanningAfterTimeoutReached finished");

    };

    /**
     * Posted by showInvalidQrMessage. Cancelling the previous toast first stops messages from
     * queuing up behind each other.
     */
    private final Runnable showInvalidQrRunnable = () -> {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.scannerActivityTextQrCodeInvalid), Toast.LENGTH_LONG);
        toast.show();
    };

    /**
     * Posted by showRetryMessage. Besides the toast, it schedules a RetryScanTask after 4000 ms on
     * a fresh Timer. retryTimer must already be non-null here because it is cancelled without a
     * check, and only this runnable and setRetryTimer assign it.
     */
    private final Runnable showRetryRunnable = () -> {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.scannerActivityTextTryAgain), Toast.LENGTH_LONG);
        toast.show();

        retryTimer.cancel();
        retryTimer = new Timer();
        retryTimer.schedule(new RetryScanTask(CinQRScannerActivity.this), 4000);
    };

    /**
     * Each receiver is given this activity and is bound to one local broadcast action in
     * registerReceivers: qrFound, cameraManagerOk, handleDecodeStart, unsupportedCamera,
     * failedDecode and windowsFound.
     */
    private BroadcastReceiver handleDecodeStartReceiver = new HandleDecodeStartReceiver(this);
    private BroadcastReceiver failedDecodeReceiver = new FailedDecodeReceiver(this);
    private BroadcastReceiver unsupportedCameraReceiver = new UnsupportedCameraReceiver(this);
    private BroadcastReceiver cameraManagerOkReceiver = new CameraManagerOkReceiver(this);
    private BroadcastReceiver qrFoundReceiver = new QrScanReceiver(this);
    private BroadcastReceiver windowsFoundReceiver = new ActionHandler(this);

    /**
     * called when the user taps the unsupported camera notice
     *
     * @param view Unused
     */
    public void onUnsupportedCameraClick(View view) {
        // Calls the inherited pause and resume view-adjust pair, then puts the status line back to
        // the camera-init message.
        LOG.debug("clicked");
        pauseForViewAdjust();
        resumeForViewAdjust();
        statusText.setText(R.string.scannerActivityTextBeginCameraInit);
    }

    /**
     * called when this activity is going into the background.
     */
    @Override
    protected void onPause() {
        // The whole body sits inside a catch of Throwable, so checked exceptions from the
        // reflective calls can leave an override that declares none.
        try {
            super.onPause();
            LOG.debug("started");

            // we're done with the alert
            if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

            // cancel any toast
            if (toast != null) toast.cancel();

            // cancel any pending timer since we're leaving
            if (retryTimer != null) retryTimer.cancel();
            if (timeoutTimer != null) timeoutTimer.cancel();

            // Receivers are removed before the helper calls, so no scanner broadcast reaches this
            // activity while it is paused.
            unregisterReceivers();

            // calls into the helper class resolved at runtime
            try {
                // Calls a no-argument static method on the helper class. Reflection wraps whatever
                // that method throws in an InvocationTargetException, so the catch rethrows its
                // cause, and the outer catch passes it on unchecked through sneakyThrow.
                ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (byte) 0)).getMethod("\u037a", null).invoke(null, null);
            } catch (Throwable e) {
                throw e.getCause();
            }

            boolean closeRequested;
            try {
                // A second static call whose true result closes the screen; finish() runs after
                // the receivers, timers and dialogs are already cleared.
                closeRequested = (Boolean) ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (byte) 0)).getMethod("\u02cb", null)
                        .invoke(null, null);
            } catch (Throwable e) {
                throw e.getCause();
            }

            if (closeRequested) {
                LOG.warn("closing on request");
                finish();
            }

            LOG.trace("finished");
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    /**
     * Removes all six receivers. It is synchronized together with registerReceivers, so the two
     * never interleave. LocalBroadcastManager ignores a receiver it does not hold, which lets
     * onPause, onStop and registerReceivers all call this.
     */
    private synchronized void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(qrFoundReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cameraManagerOkReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(handleDecodeStartReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unsupportedCameraReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(failedDecodeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(windowsFoundReceiver);
    }

    /**
     * called when this activity is no longer visible
     */
    @Override
    protected void onStop() {
        // Repeats most of the onPause cleanup. Each step either checks for null or does nothing on
        // an already-cancelled object, so running both methods in sequence does no harm.
        super.onStop();

        LOG.debug("started");

        unregisterReceivers();

        // cancel any progress dialog we might have
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

        // cancel toasts
        if (toast != null) toast.cancel();

        // cancel timers
        if (retryTimer != null) retryTimer.cancel();
        if (timeoutTimer != null) timeoutTimer.cancel();

        LOG.trace("finished");

    }

    /**
     * called by android when this activity needs to show the menubar
     *
     * @param menu the android menu associated with this option item
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cin_zxing, menu);
        // Returning true makes Android display the inflated menu.
        return true;
    }

    /**
     * called by android when the user has clicked on one of the options in the given menu
     *
     * @param item the menu item clicked on
     * @return boolean indicating success
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including unknown ones, is reported as handled by returning true.
        try {
            // Handle item selection
            switch (item.getItemId()) {
                case R.id.menuWelcomeFromScan:
                    LOG.debug("menuWelcomeFromScan selected");

                    // Opens the product page in whichever app handles a view intent for the URI.
                    Intent welcomeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.product.example/en/technology"));
                    startActivity(welcomeIntent);
                    break;
                case R.id.menuMoveToIdentites:
                    LOG.debug("menuMoveToIdentites selected");

                    try {
                        // The helper's static call runs before the identities screen is started.
                        ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (byte) 0)).getMethod("\uff9f", null).invoke(null, null);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }

                    Intent identIntent = new Intent(CinQRScannerActivity.this, CinIdentities.class);
                    // CLEAR_TOP reuses an identities screen already in the back stack instead of
                    // stacking a new one, and NO_HISTORY drops it from the stack once the user
                    // leaves it.
                    identIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(identIntent);
                    break;
                default:
                    break;
            }
            return true;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * called by android when this activity is first created.
     *
     * @param savedInstanceState the android applications saved instance state
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The layout must be in place before findViewById below.
            setContentView(R.layout.cin_activity_qr_capture);

            LOG.debug("started");

            scanFrameView = findViewById(R.id.viewfinder_view);
            // Receivers are registered here already; onResume clears them and registers them
            // again.
            registerReceivers();

            Context applicationContext = getApplicationContext();
            Object helper;
            try {
                Object[] args = {applicationContext};
                // Static factory on the helper class that takes the application context; its
                // result becomes databaseHelper.
                helper = ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (byte) 0)).getMethod("\u02ca", Context.class).invoke(null, args);
            } catch (Throwable e) {
                throw e.getCause();
            }
            databaseHelper = helper;
            // finish() only marks the activity to close, so the method keeps running past this
            // line.
            if (databaseHelper == null) finish();

            Object currentHelper = databaseHelper;
            boolean overlayRequested;
            try {
                // Instance call on the helper. Landscape is only considered when this returns
                // false; on true, onResume starts the overlay screen instead.
                overlayRequested = (Boolean) ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (byte) 0)).getMethod("\u0640", null)
                        .invoke(currentHelper, null);
            } catch (Throwable e) {
                throw e.getCause();
            }

            if (!overlayRequested) {
                boolean landscapeRequired;
                try {
                    landscapeRequired = (Boolean) ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (byte) 0))
                            .getMethod("\u02bb\u02cb", null).invoke(null, null);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // Applies both the inherited landscape switch and the system orientation request.
                if (landscapeRequired) {
                    forceLandscapeDisplay();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            LOG.trace("finished");
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        LOG.trace("finished");
    }

    /**
     * Clears every registration first, so calling this from both onCreate and onResume never
     * leaves a receiver registered twice for one action.
     */
    private synchronized void registerReceivers() {
        unregisterReceivers();
        LocalBroadcastManager.getInstance(this).registerReceiver(qrFoundReceiver, new IntentFilter("qrFound"));
        LocalBroadcastManager.getInstance(this).registerReceiver(cameraManagerOkReceiver, new IntentFilter("cameraManagerOk"));
        LocalBroadcastManager.getInstance(this).registerReceiver(handleDecodeStartReceiver, new IntentFilter("handleDecodeStart"));
        LocalBroadcastManager.getInstance(this).registerReceiver(unsupportedCameraReceiver, new IntentFilter("unsupportedCamera"));
        LocalBroadcastManager.getInstance(this).registerReceiver(failedDecodeReceiver, new IntentFilter("failedDecode"));
        LocalBroadcastManager.getInstance(this).registerReceiver(windowsFoundReceiver, new IntentFilter("windowsFound"));
    }

    /**
     * called by android when this activity is shown
     */
    @Override
    protected void onResume() {
        try {
            LOG.debug("started");
            Crashlytics.log("CinQRScanner onResume started");

            // Restores the layout when the content view is missing, before any view lookup below.
            if (findViewById(android.R.id.content) == null) {
                Crashlytics.log("CinQRScanner onResume content null");
                setContentView(R.layout.cin_activity_qr_capture);
            }

            Context applicationContext = getApplicationContext();
            Object helper;
            try {
                Object[] args = {applicationContext};
                // The helper is fetched again on every resume instead of reusing the one from
                // onCreate.
                helper = ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (byte) 0)).getMethod("\u02ca", Context.class).invoke(null, args);
            } catch (Throwable e) {
                throw e.getCause();
            }
            databaseHelper = helper;
            if (databaseHelper != null) {
                Object currentHelper = databaseHelper;
                boolean overlayRequested;
                try {
                    overlayRequested = (Boolean) ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (byte) 0)).getMethod("\u0640", null)
                            .invoke(currentHelper, null);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // The overlay override is applied before super.onResume, so the parent resumes
                // with it already in place.
                if (overlayRequested)
                    extendedOverlaysOverriding();
            }

            super.onResume();

            boolean appActive;
            try {
                // Static call whose false result closes the screen.
                appActive = (Boolean) ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (byte) 0)).getMethod("\u02cf", null)
                        .invoke(null, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            if (!appActive) {
                LOG.warn("application is not active, closing");
                finish();
            }

            // reset the last message time used to throttle toasts
            lastMessageTime = new Date();
            // Registers the receivers again, since onPause removed them.
            registerReceivers();
            statusText = (TextView) findViewById(R.id.status_view);
            statusText.setText(R.string.scannerActivityTextBeginCameraInit);

            if (databaseHelper != null) {
                Object currentHelper = databaseHelper;
                boolean databaseReady;
                try {
                    // Readiness check on the helper instance. When it returns true, a further
                    // static call runs. When it returns false, or there is no helper, the screen
                    // finishes.
                    databaseReady = (Boolean) ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (byte) 0)).getMethod("\u02ca", null)
                            .invoke(currentHelper, null);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                if (databaseReady) {
                    try {
                        ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (byte) 0)).getMethod("\u02bb", null).invoke(null, null);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                } else {
                    LOG.warn("database not ready - finishing");
                    finish();
                }
            } else {
                LOG.warn("database not ready - finishing");
                finish();
            }

            // Any earlier dialog is dismissed. The camera-init dialog is then shown only if camera
            // permission is already granted; it is indeterminate and not cancelable, and
            // dismissProgressDialog closes it.
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                LOG.trace("showing camera init progress bar");
                progressDialog = ProgressDialog.show(this, getResources().getString(R.string.dialogTextTitlePleaseWait), getResources().getString(R.string.scannerActivityDialogCameraInit), true, false);
            }

            if (databaseHelper != null) {
                Object currentHelper = databaseHelper;
                boolean markedForDelete;
                try {
                    // The helper reports whether any identities are marked for delete; if so, a
                    // second instance call returns a cursor over them.
                    markedForDelete = (Boolean) ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (byte) 0))
                            .getMethod("\u02ca\u02cb", null).invoke(currentHelper, null);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                if (markedForDelete) {
                    Object queryHelper = databaseHelper;
                    Cursor tempIdentityUuid;
                    try {
                        tempIdentityUuid = (Cursor) ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (byte) 0)).getMethod("\u02ca\u02ca", null)
                                .invoke(queryHelper, null);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }

                    // Each row that has an identityUuid column starts one CinRestRevoke service
                    // with the trimmed uuid and opType "1", so two marked rows start two service
                    // requests. A null or empty cursor starts none.
                    if (tempIdentityUuid != null && tempIdentityUuid.getCount() > 0) {
                        LOG.trace("{} identites marked for delete", tempIdentityUuid.getCount());

                        String uuid;

                        while (tempIdentityUuid.moveToNext()) {
                            int colidx = tempIdentityUuid.getColumnIndex("identityUuid");
                            if (colidx != -1) {
                                uuid = tempIdentityUuid.getString(colidx).trim();
                                LOG.trace("will revoke uuid: {}", uuid);

                                Intent intent = new Intent(this, CinRestRevoke.class);
                                intent.putExtra("uuid", uuid);
                                intent.putExtra("opType", "1");
                                startService(intent);
                            }
                        }

                    }

                    // The cursor is closed whether or not it had rows.
                    if (tempIdentityUuid != null && !tempIdentityUuid.isClosed()) tempIdentityUuid.close();
                } else {
                    LOG.trace("no identities marked for delete");
                }
            } else {
                LOG.trace("no identities marked for delete");
            }

            LOG.debug("started");

            Context overlayContext = getApplicationContext();
            Object overlayHelper;
            try {
                Object[] args = {overlayContext};
                // A third factory call replaces databaseHelper again before the overlay decision.
                overlayHelper = ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (byte) 0)).getMethod("\u02ca", Context.class).invoke(null, args);
            } catch (Throwable e) {
                throw e.getCause();
            }
            databaseHelper = overlayHelper;
            if (databaseHelper == null) finish();

            if (databaseHelper != null) {
                Object currentHelper = databaseHelper;
                boolean overlayRequested;
                try {
                    overlayRequested = (Boolean) ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (byte) 0)).getMethod("\u0640", null)
                            .invoke(currentHelper, null);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                if (overlayRequested) {
                    // The overlay screen opens 20 ms later through a Handler on the UI thread, so
                    // it starts after onResume returns, with a fade transition.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        Intent intent = new Intent(getApplicationContext(), CinOverlayPaged.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
                    }, 20);
                }
            }


            LOG.trace("finished");

            LOG.debug("started");

            // cancel known timers
            if (timeoutTimer != null) timeoutTimer.cancel();

            // schedule the scan timeout with a new timer
            timeoutTimer = new Timer();
            // A new Timer is created on each resume, since the old one was cancelled. Its task
            // runs once after 30 000 ms unless pause, stop or the timeout runnable cancels the
            // Timer first.
            timeoutTimer.schedule(new ScanTimeoutTask(this), 30_000);

            LOG.trace("finished");

            Crashlytics.log("CinQRScanner onResume finished");
            LOG.trace("finished");
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    /**
     * show a toast but throttled because failures can come in one after the other very quickly if the human
     * isn't acting quickly enough.
     *
     * @param allowRetry indicates if the app is requesting that the human try again or not
     */
    public final synchronized void showThrottledToast(boolean allowRetry) {
        // this routine is called when an error is encountered while attempting to decode
        // a barcode and the longer the human stares at the barcode the more freqent it is.
        // messages need to be throttled.
        // this routine shows the messages at most every 4.5 seconds.
        long interval = new Date().getTime();

        // Math.abs also lets a backwards clock change through. Example: with the last message at
        // 10 000 ms, a call at 13 000 ms gives 3000, which is not above 4500, so nothing is shown.
        // A call at 15 000 ms gives 5000, so the toast shows and the reference time moves to 15
        // 000.
        if (Math.abs(interval - lastMessageTime.getTime()) > 4500) {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }

            // Without retry the unable-to-scan text is shown; with retry, a different string
            // resource is used.
            if (!allowRetry) {
                toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.scannerActivityTextUnableScan), Toast.LENGTH_LONG);
                toast.show();
            } else {
                toast = Toast.makeText(getApplicationContext(), getResources().getString(2131231125), Toast.LENGTH_LONG);
                toast.show();
            }

            lastMessageTime = new Date();
        }
    }

    public static void openIdentitiesWithQr(CinQRScannerActivity activity, String qrText) {
        try {
            try {
                // Makes the same helper call as the identities menu item, then opens the
                // identities screen with the scanned text in the qrText extra.
                ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (byte) 0)).getMethod("\uff9f", null).invoke(null, null);
            } catch (Throwable e) {
                throw e.getCause();
            }

            Intent identitiesIntent = new Intent(activity.getApplicationContext(), CinIdentities.class);
            identitiesIntent.putExtra("qrText", qrText);
            identitiesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
            activity.startActivity(identitiesIntent);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    /**
     * The static accessors below give code that holds an activity reference read and write access
     * to its private fields; each setter returns the value it stores.
     */
    public static Object getDatabaseHelper(CinQRScannerActivity activity) {
        return activity.databaseHelper;
    }

    /**
     * Nulls the field after dismissing, so a second call does nothing.
     */
    public static void dismissProgressDialog(CinQRScannerActivity activity) {
        if (activity.progressDialog != null) {
            LOG.trace("dismissed progress mAlertDialog");
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }

    /**
     * These wrappers post runnables that touch toasts and views through runOnUiThread, so they may
     * be called from any thread, such as a Timer thread.
     */
    public static void showInvalidQrMessage(CinQRScannerActivity activity) {
        activity.runOnUiThread(activity.showInvalidQrRunnable);
    }

    /**
     * Drops the reference without dismissing the dialog and always returns null.
     */
    public static ProgressDialog clearProgressDialog(CinQRScannerActivity activity) {
        activity.progressDialog = null;
        return null;
    }

    public static Toast setToast(CinQRScannerActivity activity, Toast toast) {
        activity.toast = toast;
        return toast;
    }

    public static Toast getToast(CinQRScannerActivity activity) {
        return activity.toast;
    }

    public static void showRetryMessage(CinQRScannerActivity activity) {
        activity.runOnUiThread(activity.showRetryRunnable);
    }

    public static Timer getTimeoutTimer(CinQRScannerActivity activity) {
        return activity.timeoutTimer;
    }

    public static void quitAfterTimeout(CinQRScannerActivity activity) {
        activity.runOnUiThread(activity.quitAfterTimeoutRunnable);
    }

    public static Timer getRetryTimer(CinQRScannerActivity activity) {
        return activity.retryTimer;
    }

    /**
     * A dialog still on screen is dismissed first. The new dialog cannot be cancelled, so the user
     * must pick continue, which passes qrText to the positive listener, or retry.
     */
    public static void showChoiceDialog(CinQRScannerActivity activity, String qrText) {

        if (activity.alertDialog != null && activity.alertDialog.isShowing()) activity.alertDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(R.string.dialogTextTitleDecodingFailed);
        builder.setMessage(R.string.dialogTextDescDecodingFailed);

        // proceed button
        builder.setPositiveButton(
                activity.getResources().getString(R.string.continueButton), PositiveClickListenerFactory.create(activity, qrText));

        // retry button
        builder.setNegativeButton(
                activity.getResources().getString(R.string.retryButton), NegativeClickListenerFactory.create(activity));

        activity.alertDialog = builder.create();

        // The dialog is stored before it is shown, so onPause can dismiss it.
        activity.alertDialog.show();
    }

    public static void showProgressDialog(CinQRScannerActivity activity) {
        if (activity.progressDialog != null) {
            LOG.trace("dismissed any other progress mAlertDialog");
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }

        // Not indeterminate, since the last argument is false, and not cancelable under this
        // overload; dismissProgressDialog closes it.
        activity.progressDialog = ProgressDialog.show(
                activity,
                activity.getResources().getString(R.string.dialogTextTitlePleaseWait),
                activity.getResources().getString(R.string.dialogTextDescGitData),
                false);

    }

    public static Object setDatabaseHelper(CinQRScannerActivity activity, Object helper) {
        activity.databaseHelper = helper;
        return helper;
    }

    public static Timer setRetryTimer(CinQRScannerActivity activity, Timer retryTimer) {
        activity.retryTimer = retryTimer;
        return retryTimer;
    }

    public static Logger getLogger() {
        return LOG;
    }

    public static ProgressDialog getProgressDialog(CinQRScannerActivity activity) {
        return activity.progressDialog;
    }

    /**
     * Both wrappers restart the inherited preview after 1000 ms.
     */
    public static void restartPreviewLater(CinQRScannerActivity activity) {
        activity.restartPreviewAfterDelay(1000);
    }

    public static void restartPreviewDelayed(CinQRScannerActivity activity) {
        activity.restartPreviewAfterDelay(1000);
    }

    // rebuilds an encoded string from a start value and the byte deltas
    private static String decodeString(short offset, short lengthFactor, byte startIndex) {
        // Builds a string of 1 - lengthFactor * 4 chars. The first char is offset * 2 plus a fixed
        // base, and each following char adds the next byte of ENCODED_NAME, read from index 4 -
        // startIndex * 4 onward.
        int current = offset * 2 + 5568;
        int index = 4 - startIndex * 4;
        int position = 0;
        int length = 1 - lengthFactor * 4;
        byte[] deltas = ENCODED_NAME;
        char[] chars = new char[length];
        if (deltas == null) {
            current = length + current;
            index++;
        }
        while (true) {
            chars[position++] = (char) current;
            if (position == length) {
                return new String(chars);
            }
            current += deltas[index];
            index++;
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure removes the cast at runtime, so any Throwable, checked or not, is thrown
        // unchanged; callers write throw sneakyThrow(...) only to satisfy the compiler.
        throw (T) thrown;
    }
}
