/*
 * Shows the stored identities in a list and, when the launching intent carries a scanned QR text,
 * turns a tap on one of them into the operation that text names: ENROLL, LOGIN, VOTE, FIDOREG or
 * WINREVOKE, with REVOKE handled as soon as the activity is created. onCreate parses the qrText
 * extra into qrType, label, urlString, sessionId and mrRecordId. onResume checks readiness,
 * registers ten local broadcast receivers and builds the adapter with the current qrType; onPause
 * and onStop remove those receivers and close dialogs. Most steps first fetch sessionHelper again
 * through a static reflective factory and check a readiness flag on it, and many finish the
 * activity when that check fails. Operations show a progress dialog and start a background
 * service, and the public static methods at the end expose private state and actions to code
 * outside the class, which receives the activity as an argument.
 */
package com.beltefen.capturein;

import android.support.v4.content.LocalBroadcastManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.beltefen.capturein.services.CinRestCertificateFetchService;
import com.beltefen.capturein.services.CinRestDownloadMissingCerts;
import com.beltefen.capturein.services.CinRestEnroll;
import com.beltefen.capturein.services.CinRestFidoRegister;
import com.beltefen.capturein.services.CinRestLogin;
import com.beltefen.capturein.services.CinRestRevoke;
import com.beltefen.capturein.services.CinRestWinRevoke;
import com.beltefen.capturein.view.activity.ChangePinActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AltIdentitiesClickListener;
import unnamed.ActionHandler;
import unnamed.AdapterItemListener;
import unnamed.AuthAction;
import unnamed.CertificateDownloadedReceiver;
import unnamed.EnrollCompleteReceiver;
import unnamed.FetchCertsPlusRequestReceiver;
import unnamed.FetchCertsReceiver;
import unnamed.FidoRegCompleteReceiver;
import unnamed.IdentitiesActionListener;
import unnamed.IdentitiesConfirmListener;
import unnamed.IdentitiesDialogClickListener;
import unnamed.IdentitiesOkListener;
import unnamed.IdentityListAdapter;
import unnamed.LoginCompleteReceiver;
import unnamed.NetworkReadyChecker;
import unnamed.LaunchOverlayTask;
import unnamed.PopupMenuHelper;
import unnamed.QrTextParser;
import unnamed.ReflectiveLoader;
import unnamed.RevokeCompleteReceiver;
import unnamed.RevokedDetectedReceiver;
import unnamed.WinRevokeCompleteReceiver;

/**
 * Receives popup menu clicks through PopupMenuHelper.PopupMenuListener: showPopupMenu registers
 * this activity as the listener, and onMenuItemClick sends the choice to processIdentityLongClick
 * together with the uuid stored earlier by setSelectedUuid.
 */
public class CinIdentities extends AppCompatActivity implements PopupMenuHelper.PopupMenuListener {

    /**
     * Table of step values read by decode(); from its starting index, each byte is added to the
     * previous character value to form the next character of the returned string.
     */
    private static final byte[] NAME_DATA = {20, -86, -93, 70};

    private static int nameSeed = 53;

    private final Logger logger = LoggerFactory.getLogger(CinIdentities.class);

    /**
     * Holds the result of the static reflective factory that takes the application Context; it is
     * fetched again before most checks, passed as the target object to the instance methods looked
     * up by name, and set to null in onStop when it reports ready. A null result counts as not
     * ready everywhere it is tested.
     */
    private Object sessionHelper = null;

    /**
     * Operation parsed from the QR text, or null when the activity only shows the list;
     * resetIdentityView clears it, onResume hands it to the adapter, and processTappedIdentity
     * asks for confirmation instead of running an operation while it is null.
     */
    private AuthAction qrType=null;

    /**
     * Set from outside through setSelectedUuid; onMenuItemClick passes it, possibly still null, to
     * processIdentityLongClick for all three popup entries.
     */
    private String currentlySelectedUuid = null;

    private RecyclerView identityList;
    private IdentityListAdapter adapter;

    private TextView titleView =null;
    private TextView subtitleView = null;

    private LinearLayout footerLayout = null;

    /**
     * Label taken from a valid parsed QR text and returned by getIdentityLabel; it stays null when
     * no valid QR text arrived, because resetIdentityView changes only the title view, not this
     * field.
     */
    private String identityLabel=null;

    /**
     * Copy of the "cloudPrintOk" default preference, false when the key is missing, read once in
     * onCreate.
     */
    private boolean cloudPrintOk = false;

    private SharedPreferences prefs;

    /**
     * Each dialog field holds the most recent dialog of its kind so dismissDialogs can close it;
     * paths that show a dialog without calling dismissDialogs first simply replace the reference.
     */
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog = null;

    /**
     * Copied from the parsed QR text; urlString and sessionId go into the login, enroll, FIDOREG
     * and WINREVOKE service intents, while mrRecordId is only used by the revoke started from
     * onCreate.
     */
    private String urlString = null;
    private String sessionId = null;
    private String mrRecordId = null;

    /**
     * Each receiver gets this activity at construction and is registered in onResume for the
     * action string given in its IntentFilter there.
     */
    private BroadcastReceiver certificateReceiver =  new CertificateDownloadedReceiver(this);

    private BroadcastReceiver revokedReceiver =  new RevokedDetectedReceiver(this);

    private BroadcastReceiver fetchCertsPlusReceiver =  new FetchCertsPlusRequestReceiver(this);

    private BroadcastReceiver fetchCertsReceiver =  new FetchCertsReceiver(this);

    private BroadcastReceiver enrollReceiver =  new EnrollCompleteReceiver(this);

    private BroadcastReceiver fidoRegReceiver =  new FidoRegCompleteReceiver(this);

    private BroadcastReceiver winRevokeReceiver =  new WinRevokeCompleteReceiver(this);

    private BroadcastReceiver loginReceiver =  new LoginCompleteReceiver(this);

    private BroadcastReceiver revokeAllReceiver =  new RevokeCompleteReceiver(this);

    /**
     * Registered for "windowsFound" in onResume; like revokedReceiver it is removed in onPause but
     * not in onStop.
     */
    private BroadcastReceiver windowsFoundReceiver =  new ActionHandler(this);

    /**
     * Raw QR text from the launching intent, kept so checkAddIdentity and openAddIdentity can
     * forward it unchanged to CinAddIdentity.
     */
    private String qrText = null;

    /**
     * Set once showOperationAlert has shown its alert; no code in this class sets it back to
     * false, so that alert appears at most once per activity instance.
     */
    private boolean alertShown = false;

    /**
     * Copied from the helper's busy flag in onCreate and onResume, or set from outside through
     * setBusy; while true, the device alert at the end of onResume is skipped.
     */
    private boolean busy = false;

    /**
     * Wraps the whole body in a catch of Throwable so checked exceptions rethrown from the
     * reflective calls leave through sneakyThrow unchanged. The order matters: the QR text must be
     * parsed before the LOGIN and REVOKE checks below, and the REVOKE branch resets the view
     * afterwards so qrType is null by the time onResume builds the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            logger.debug("started");

            setContentView(R.layout.activity_cin_identities);

            identityList = (RecyclerView) findViewById(R.id.identity_recycler_view);
            // One span gives a single column; onResume sets the span count and orientation again
            // before it attaches the adapter, so this is only the starting state.
            identityList.setLayoutManager(new GridLayoutManager(this, 1));
            identityList.setItemAnimator(new DefaultItemAnimator());

            titleView = (TextView) findViewById(R.id.identities_label);

            subtitleView = (TextView) findViewById((R.id.identities_sub_label));

            footerLayout = (LinearLayout) findViewById(R.id.identities_menu_layout);

            // A TextView must be selected for a marquee ellipsize to scroll, so this only has a
            // visible effect if the layout sets marquee on the title.
            titleView.setSelected(true);

            // Cleared here so that a missing or invalid QR text leaves the activity in list-only
            // mode.
            qrType=null;

            Intent in = getIntent();

            if (in!=null) {

                Bundle extras = in.getExtras();

                try {
                    // Every reflective lookup in this class passes the same decode() arguments, so
                    // all of them target one class; this call invokes that class's static method
                    // taking a Context and keeps the result. Method.invoke wraps an exception
                    // thrown by the target in InvocationTargetException, and the catch rethrows
                    // its cause so the caller sees the target's own exception.
                    sessionHelper = ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u02ca", Context.class).invoke(null, getApplicationContext());
                } catch (Throwable e) {
                    throw e.getCause();
                }

                logger.trace("finished");

                // A null extras bundle leaves qrText null, which takes the no-QR branch below.
                if (extras != null) {
                    qrText = in.getExtras().getString("qrText");
                    logger.trace("got qrText string: {}",qrText);
                }

                // An empty string is treated like a missing one: both reset the view and leave
                // qrType null.
                if (qrText != null && qrText.length() > 0) {

                    QrTextParser qrTextParser = new QrTextParser(getApplicationContext(), qrText);

                    // When the parser reports invalid input, none of its fields are used and the
                    // title, subtitle and qrType are reset instead.
                    if (qrTextParser.valid) {

                        identityLabel = qrTextParser.label;

                        titleView.setText(qrTextParser.label);

                        qrType = qrTextParser.qrType;

                        if (qrType != null) {

                            int qrTypeLabelId = 0;

                            // Picks the subtitle resource for the action. For REVOKE this text is
                            // short-lived, because the REVOKE branch further down calls
                            // resetIdentityView, which empties the subtitle again.
                            switch (qrType) {

                                case ENROLL: {

                                    qrTypeLabelId = R.string.qrtype_enroll;}break;

                                case REVOKE: {

                                    qrTypeLabelId = R.string.qrtype_revoke; }break;

                                case PWRESET: {

                                    qrTypeLabelId = R.string.qrtype_pwreset; }break;

                                case LOGIN: {

                                    qrTypeLabelId = R.string.qrtype_login; }break;

                                case VOTE: {

                                    qrTypeLabelId = R.string.qrtype_vote; }break;

                                case FIDOREG: {

                                    qrTypeLabelId = R.string.qrtype_fidoreg; }break;

                                case WINREVOKE: {

                                    qrTypeLabelId = R.string.qrtype_winrevoke; }break;

                            }

                            subtitleView.setText(this.getResources().getString(qrTypeLabelId));

                        }

                        // These three values are copied even when qrType is null, since they come
                        // straight from the parser whenever it reports valid input.
                        urlString = qrTextParser.url;

                        sessionId = qrTextParser.sessionId;

                        mrRecordId = qrTextParser.mrRecord;

                    } else {

                        logger.warn("invalid qrText: {} passed into CinIdentities", qrText);

                        resetIdentityView();

                    }

                } else {

                    logger.debug("activity opened without passing a qr code");

                    resetIdentityView();

                }

                logger.debug("started, qrType: {}",qrType);

                // For a LOGIN code the helper is asked two Boolean questions, stored in enrolled
                // and enrolling; only when both answers are false is the overlay scheduled.
                if(qrType != null && qrType == AuthAction.LOGIN) {

                    logger.trace("overlay: login");

                    boolean enrolled;
                    try {
                        // Instance method with no arguments invoked on sessionHelper; the cast to
                        // Boolean means a null result would fail with a NullPointerException when
                        // unboxed.
                        enrolled = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                .getMethod("\ua78c").invoke(sessionHelper);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }

                    if (!enrolled) {

                        boolean enrolling;
                        try {
                            enrolling = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                    .getMethod("\u1428").invoke(sessionHelper);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }

                        if (!enrolling) {

                            logger.trace("overlay: has not enrolled");

                            // The Handler is created on the main thread, so it uses the main
                            // looper; the task posted 200 ms later therefore cannot run before
                            // onCreate has returned.
                            final Handler handler = new Handler();

                            Runnable runnable = new LaunchOverlayTask(this);

                            handler.postDelayed(runnable, 200);

                        }

                    }

                }

            } else {

                logger.debug("activity opened without passing a qr code");

                resetIdentityView();

            }

            // A REVOKE code is acted on at once, with no tap: a null uuid makes startRevoke take
            // the uuid from the helper, and mrRecordId decides the opType. resetIdentityView then
            // clears qrType so later taps on the list do not start a second revoke.
            if (qrType != null && qrType == AuthAction.REVOKE) {

                logger.debug("external revoke request detected");

                startRevoke( null,false,mrRecordId);

                resetIdentityView();

            }

            prefs = PreferenceManager.getDefaultSharedPreferences(this);

            cloudPrintOk = prefs.getBoolean("cloudPrintOk", false);

            boolean helperBusy;
            try {
                // Static factory result is reused here as the target of a no-argument Boolean
                // query; a true answer marks the activity busy and shows the progress dialog
                // below.
                helperBusy = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                        .getMethod("\u02bc").invoke(sessionHelper);
            } catch (Throwable e) {
                throw e.getCause();
            }

            if (helperBusy) {

                busy = true;

                // Closes an earlier progress dialog before replacing the field, otherwise the old
                // one would stay on screen with no reference left to dismiss it.
                if (progressDialog != null&&progressDialog.isShowing())

                    progressDialog.dismiss();

                // The two trailing true arguments of ProgressDialog.show make the dialog
                // indeterminate and cancelable, so the user can dismiss it with the back key.
                progressDialog =
                        ProgressDialog.show(this, this.getResources().getString(2131230991),
                                this.getResources().getString(R.string.progressBarCheck), true, true);

            } else

                busy = false;

            logger.trace("finished");

        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets the window surface to 8 bits per RGBA channel once the activity's window is
        // attached, which is the first point at which getWindow() is certain to be usable for
        // this.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }


    /**
     * All three entries act on currentlySelectedUuid, and the two flags pick the branch in
     * processIdentityLongClick: (false, false) deletes one, (true, false) deletes all, (false,
     * true) edits. Returning false for every item, handled or not, reports the click as not
     * consumed.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menuDeleteOne:

                logger.debug("menuDeleteOne clicked, currentlySelectedUuid: {}",currentlySelectedUuid);
                processIdentityLongClick(currentlySelectedUuid, false, false);

                break;

            case R.id.menuDeleteAll:

                logger.debug("menuDeleteAll clicked, currentlySelectedUuid: {}", currentlySelectedUuid);
                processIdentityLongClick(currentlySelectedUuid, true, false);

                break;

            case R.id.menuEditThis:

                logger.debug("menuEditThis clicked, currentlySelectedUuid: {}",currentlySelectedUuid);
                processIdentityLongClick(currentlySelectedUuid, false, true);

                break;

        }

        return false;

    }

    /**
     * Returns the screen to list-only mode: default title, empty subtitle, qrType null and an OK
     * listener on the footer. The adapter is refreshed only when it exists; during onCreate it
     * does not yet, because onResume creates it.
     */
    private void resetIdentityView() {

        titleView.setText(this.getResources().getString(R.string.identities_title_default));
        subtitleView.setText("");
        qrType=null;

        footerLayout.setOnClickListener(IdentitiesOkListener.create(this));

        if (adapter != null) {

            adapter.labelSource = null;

            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Builds a cancelable yes/no dialog; only Yes does work, through an IdentitiesActionListener
     * created with the same uuid and isVoting values, while No has no listener and just closes.
     * isVoting also picks the message: processIdentityLongClick calls this with (null, true) for
     * delete-all and (uuid, false) for a single delete, so delete-all shows the casting-vote
     * question text.
     */
    private void showLoginConfirmDialog(final String uuid, final boolean isVoting) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton(this.getResources().getString(R.string.identities_check_yes),IdentitiesActionListener.create(this, uuid, isVoting));

        alertDialogBuilder.setNegativeButton(this.getResources().getString(R.string.identities_check_no), null);

        alertDialogBuilder.setTitle(R.string.identities_check_login_detected);

        if (isVoting)
            alertDialogBuilder.setMessage(R.string.identities_casting_vote_question);
        else
            alertDialogBuilder.setMessage(R.string.identities_login_question);

        // Replaces alertDialog without dismissing an earlier alert; callers that need that call
        // dismissDialogs before this method.
        alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Non-cancelable alert shown whenever the static other-operation query returns true; OK has no
     * listener, so it only closes the dialog and no operation starts.
     */
    private void showInfoDialog() {

        final AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);

        alertDialogBuilder2.setCancelable(false);

        alertDialogBuilder2.setPositiveButton("OK", null);

        alertDialogBuilder2.setTitle(R.string.label_alert);

        alertDialogBuilder2.setMessage(R.string.identities_dialog_other_operation_progressing);

        alertDialog = alertDialogBuilder2.create();

        alertDialog.show();

    }

    /**
     * Closes any open dialog first, then lets AuthAction.applyDialogText fill the builder from the
     * action and code; it returns the builder, which is why create() can be chained. Every caller
     * inside this class passes ActionCodes.SECOND, while showQrError passes any code through.
     */
    private void showQrErrorDialog(AuthAction qrType,int code) {

        dismissDialogs();

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton("OK", AltIdentitiesClickListener.create(this));

        alertDialog = AuthAction.applyDialogText(qrType, code, alertDialogBuilder).create();

        alertDialog.show();

    }

    /**
     * Each dialog is checked with isShowing before dismiss, so this can be called at any time; the
     * fields keep their references and are not set to null.
     */
    private void dismissDialogs() {

        if (progressDialog!=null&&progressDialog.isShowing())
            progressDialog.dismiss();

        if (alertDialog!=null&&alertDialog.isShowing())
            alertDialog.dismiss();

    }

    /**
     * Called from onResume when the helper reports missing certificates and from
     * fetchMissingCertsOf. Ready and not already fetching starts CinRestCertificateFetchService; a
     * fetch already under way only closes dialogs; not ready closes dialogs and finishes. Unlike
     * the operation methods it does not test NetworkReadyChecker, and no other-operation check is
     * made.
     */
    private void fetchMissingCerts() {

        try {

            logger.debug("started");

            try {
                sessionHelper = ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                        .getMethod("\u02ca", Context.class).invoke(null, getApplicationContext());
            } catch (Throwable e) {
                throw e.getCause();
            }

            // Starts false so a null helper from the factory counts as not ready without a second
            // query.
            boolean ready = false;

            if (sessionHelper != null) {
                try {
                    ready = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u02ca").invoke(sessionHelper);
                } catch (Throwable e) {
                    throw e.getCause();
                }
            }

            if (ready) {

                boolean fetching;
                try {
                    // Second no-argument Boolean query on the same helper; a true result skips
                    // starting the fetch service, which keeps a second fetch from being queued on
                    // top of a running one.
                    fetching = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u0971").invoke(sessionHelper);
                } catch (Throwable e) {
                    throw e.getCause();
                }

                if (!fetching) {

                    Intent in = new Intent(getApplicationContext(), CinRestCertificateFetchService.class);

                    startService(in);

                    logger.trace("finished");

                } else {

                    dismissDialogs();

                    logger.trace("finished when getting new certs");

                }

            } else {

                dismissDialogs();

                logger.warn("database not ready or network offline - finishing");

                finish();

            }

        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    /**
     * Starts CinRestRevoke; called from onCreate for a REVOKE code and from revokeIdentity. Checks
     * run in this order: another operation running (info dialog and return), helper ready and
     * network connected (otherwise dismiss and finish), then the static Boolean stored in blocked,
     * which when true ends the method with nothing but the final log line.
     */
    private void startRevoke(String uuid, boolean revokeAll, String mrRecord) {

        try {

            logger.debug("started");

            boolean otherOperation;
            try {
                // Static no-argument Boolean query, invoked with a null target; the same query
                // guards startRevoke, processIdentityLongClick's edit branch, showOperationAlert
                // and four menu items.
                otherOperation = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                        .getMethod("\u02bc\u0971").invoke(null);
            } catch (Throwable e) {
                throw e.getCause();
            }

            if (otherOperation) {

                showInfoDialog();

                return;

            }

            try {
                sessionHelper = ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                        .getMethod("\u02ca", Context.class).invoke(null, getApplicationContext());
            } catch (Throwable e) {
                throw e.getCause();
            }

            boolean ready = false;

            if (sessionHelper != null) {
                try {
                    ready = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u02ca").invoke(sessionHelper);
                } catch (Throwable e) {
                    throw e.getCause();
                }
            }

            // Both conditions must hold; NetworkReadyChecker is only consulted when the helper is
            // ready, because of the short-circuit &&.
            if (ready && NetworkReadyChecker.isConnected(this)) {

                boolean blocked;
                try {
                    blocked = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u0971\u02ca").invoke(null);
                } catch (Throwable e) {
                    throw e.getCause();
                }

                if (!blocked) {

                    Intent in = new Intent(this, CinRestRevoke.class);

                    // A null uuid is replaced by a String the helper returns; if that is also
                    // null, the error dialog below appears instead of the service, although a
                    // helper call in the branches just below has already run by then.
                    if (uuid == null) {
                        try {
                            uuid = (String) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                    .getMethod("\u141d\u141d").invoke(sessionHelper);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                    }

                    // Example: revokeIdentity(x, "u1", true) has mrRecord null, so the helper's
                    // no-argument method runs and opType is "2"; revokeIdentity(x, "u1", false)
                    // passes "u1" to the one-argument method and sends "1"; the onCreate call with
                    // a non-null mrRecordId skips both helper calls and sends "2" plus the
                    // mrRecord extra.
                    if (revokeAll && mrRecord == null) {

                        try {
                            ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                    .getMethod("\u318d").invoke(sessionHelper);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }

                        in.putExtra("opType", "2");

                    } else if (!revokeAll && mrRecord == null) {

                        try {
                            ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                    .getMethod("\u0971\u02ca", String.class).invoke(sessionHelper, uuid);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }

                        in.putExtra("opType", "1");

                    } else {

                        in.putExtra("opType", "2");

                        in.putExtra("mrRecord", mrRecord);

                        logger.trace("starting mass revoke from another device");

                    }

                    // The uuid extra is only added when non-null, so the service is never started
                    // without one from this method.
                    if (uuid != null) {

                        in.putExtra("uuid", uuid);

                        // Earlier dialogs are closed before the progress dialog appears; nothing
                        // here waits for the service, so the progress dialog stays until another
                        // call to dismissDialogs.
                        dismissDialogs();

                        progressDialog =
                                ProgressDialog.show(this, this.getResources().getString(R.string.progressBarTitle),
                                        this.getResources().getString(2131230992), true, true);

                        // This parameterless static helper call is made just before the operation
                        // service is started here, in startLogin and in the ENROLL, FIDOREG and
                        // WINREVOKE branches of processTappedIdentity.
                        try {
                            ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                    .getMethod("\u02cf\u0971").invoke(null);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }

                        startService(in);

                    } else {

                        showQrErrorDialog(AuthAction.REVOKE, AuthAction.ActionCodes.SECOND);

                        logger.warn("finished with error");

                    }

                }

            } else {

                // Not ready or offline closes every dialog and finishes the activity, without any
                // error dialog, unlike startLogin which shows one.
                dismissDialogs();

                logger.warn("database not ready or network offline");

                finish();

            }

            logger.trace("finished");

        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    /**
     * Starts CinRestLogin with uuid, sessionId, urlString and isVoting; VOTE codes reuse this path
     * with isVoting true, which here changes only the progress message. Not ready or offline shows
     * the LOGIN error dialog and keeps the activity open; a true static blocked answer does
     * nothing at all.
     */
    private void startLogin(String uuid, boolean isVoting) throws Throwable {

        logger.debug("started");

        try {
            sessionHelper = ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                    .getMethod("\u02ca", Context.class).invoke(null, getApplicationContext());
        } catch (Throwable e) {
            throw e.getCause();
        }

        boolean ready = false;

        if (sessionHelper != null) {
            try {
                ready = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                        .getMethod("\u02ca").invoke(sessionHelper);
            } catch (Throwable e) {
                throw e.getCause();
            }
        }

        // Same readiness and network gate as startRevoke; the short-circuit && means the network
        // is only tested for a ready helper.
        if (ready && NetworkReadyChecker.isConnected(this)) {

            boolean blocked;
            try {
                blocked = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                        .getMethod("\u0971\u02ca").invoke(null);
            } catch (Throwable e) {
                throw e.getCause();
            }

            if (!blocked) {

                Intent in = new Intent(this, CinRestLogin.class);

                in.putExtra("uuid", uuid);

                in.putExtra("sessionId", sessionId);

                in.putExtra("urlString", urlString);

                in.putExtra("isVoting", isVoting);

                // Closing dialogs first removes the confirmation or earlier progress dialog before
                // the login or vote progress dialog takes its place in progressDialog.
                dismissDialogs();

                if (!isVoting)
                    progressDialog =
                            ProgressDialog.show(this, this.getResources().getString(R.string.progressBarTitle),
                                    this.getResources().getString(R.string.progressBarLogin), true, true);

                else
                    progressDialog =
                            ProgressDialog.show(this, this.getResources().getString(R.string.progressBarTitle),
                                    this.getResources().getString(R.string.progressBarVote), true, true);

                try {
                    ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u02cf\u0971").invoke(null);
                } catch (Throwable e) {
                    throw e.getCause();
                }

                startService(in);

            }

        } else {

            showQrErrorDialog(AuthAction.LOGIN,AuthAction.ActionCodes.SECOND);

            logger.warn("database not ready or network offline - finishing");

        }

        logger.trace("finished");

    }

    /**
     * Synchronized on the activity instance; the answer comes only from a static Boolean query on
     * the helper class, and false is logged before being returned.
     */
    private synchronized boolean isAppActive() throws Throwable {

        boolean active;
        try {
            active = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                    .getMethod("\u02cf").invoke(null);
        } catch (Throwable e) {
            throw e.getCause();
        }

        if (!active) {

            logger.warn("application is not active");

            return false;

        }

        else return true;

    }

    /**
     * Runs the active check first; when it fails only finish() is called, but the device-alert
     * block near the end still runs because it sits outside the else branch.
     */
    @Override
    protected void onResume() {

        try {

            super.onResume();

            logger.debug("started");

            if (!isAppActive()) {

                logger.warn("application is not active");

                finish();

            } else {

                // One animation instance is started on three views; with fillAfter true they keep
                // its end state after it finishes instead of jumping back.
                final Animation initAnimation = AnimationUtils.loadAnimation(this, R.anim.slideup_footer);

                initAnimation.setInterpolator(new DecelerateInterpolator());

                initAnimation.setFillAfter(true);

                footerLayout.startAnimation(initAnimation);

                titleView.startAnimation(initAnimation);

                subtitleView.startAnimation(initAnimation);

                try {
                    sessionHelper = ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u02ca", Context.class).invoke(null, getApplicationContext());
                } catch (Throwable e) {
                    throw e.getCause();
                }

                boolean ready = false;

                if (sessionHelper != null) {
                    try {
                        ready = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                .getMethod("\u02ca").invoke(sessionHelper);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                }

                // finish() only schedules the close, so this method goes on to register the
                // receivers and build the adapter even when the helper is not ready.
                if (!ready) {

                    logger.warn("database not ready - finishing");

                    finish();

                }

                // Refreshes busy on each resume from the same query onCreate used; it later gates
                // the device alert at the end of this method.
                try {
                    busy = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u02bc").invoke(sessionHelper);
                } catch (Throwable e) {
                    throw e.getCause();
                }

                // May open CinAddIdentity for a result before any receiver below is registered, so
                // broadcasts sent in between are not delivered to this activity.
                checkAddIdentity();

                // Ten receivers are registered on the app-local bus; onPause removes all ten and
                // onStop eight, and LocalBroadcastManager ignores a removal for a receiver that is
                // not registered, so the second removal does no harm.
                LocalBroadcastManager.getInstance(this).registerReceiver(certificateReceiver, new IntentFilter("certificateDownloaded"));

                LocalBroadcastManager.getInstance(this).registerReceiver(enrollReceiver, new IntentFilter("enrollComplete"));

                LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter("loginComplete"));

                LocalBroadcastManager.getInstance(this).registerReceiver(fetchCertsReceiver, new IntentFilter("fetchCerts"));

                LocalBroadcastManager.getInstance(this).registerReceiver(fetchCertsPlusReceiver, new IntentFilter("fetchCertsPlusRequest"));

                LocalBroadcastManager.getInstance(this).registerReceiver(revokeAllReceiver, new IntentFilter("revokeAllComplete"));

                LocalBroadcastManager.getInstance(this).registerReceiver(revokedReceiver, new IntentFilter("revokedDetected"));

                LocalBroadcastManager.getInstance(this).registerReceiver(fidoRegReceiver, new IntentFilter("fidoregComplete"));

                LocalBroadcastManager.getInstance(this).registerReceiver(winRevokeReceiver, new IntentFilter("winrevokeComplete"));

                LocalBroadcastManager.getInstance(this).registerReceiver(windowsFoundReceiver, new IntentFilter("windowsFound"));

                boolean missingCerts;
                try {
                    // A true answer from this helper query starts fetchMissingCerts, which may
                    // itself finish the activity when the helper is not ready.
                    missingCerts = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u02ca\u141d").invoke(sessionHelper);
                } catch (Throwable e) {
                    throw e.getCause();
                }

                if (missingCerts) {

                    logger.debug("starting to fetch missing certificates");

                    fetchMissingCerts();

                }

                boolean use2Layout;
                try {
                    // The Boolean stored in use2Layout only chooses the card layout passed to the
                    // adapter further down; the grid settings below are the same for both values.
                    use2Layout = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u0971\u02bd").invoke(sessionHelper);
                } catch (Throwable e) {
                    throw e.getCause();
                }

                GridLayoutManager glm = ((GridLayoutManager) identityList.getLayoutManager());

                // Span 1 and orientation 1, which is GridLayoutManager.VERTICAL, give a single
                // vertical column; the list is then sized to fill its parent.
                glm.setSpanCount(1);

                glm.setOrientation(1);

                identityList.setLayoutManager(glm);

                identityList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // The helper is fetched and checked a second time; a failure logs and finishes,
                // but the adapter is still built and attached below.
                try {
                    sessionHelper = ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u02ca", Context.class).invoke(null, getApplicationContext());
                } catch (Throwable e) {
                    throw e.getCause();
                }

                boolean stillReady = false;

                if (sessionHelper != null) {
                    try {
                        stillReady = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                .getMethod("\u02ca").invoke(sessionHelper);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                }

                if (!stillReady) {

                    logger.warn("database not ready - finishing");

                    finish();

                } else {

                    logger.debug("database already opened");

                }

                // True selects card_identity_1 and false card_identity_2; either way the adapter
                // receives the current qrType, which is null when the activity was opened without
                // a valid code or after a REVOKE.
                if (use2Layout) {

                    logger.trace("identities layout 1");

                    adapter = new IdentityListAdapter(R.layout.card_identity_1, this, qrType);

                }

                else {

                    logger.trace("identities layout 2");

                    adapter = new IdentityListAdapter(R.layout.card_identity_2, this, qrType);

                }

                // setListener is called on the adapter class rather than on the new instance, and
                // receives a fresh AdapterItemListener for this activity on every resume.
                IdentityListAdapter.setListener(new AdapterItemListener(this));

                identityList.setAdapter(adapter);

            }

            logger.debug("started");

            // The alert below needs the first static query to be true, the second to be false and
            // busy to be false; right after it is shown, another static helper method with no
            // arguments is invoked.
            boolean deviceCheck;
            try {
                deviceCheck = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                        .getMethod("\u0971\u02ce").invoke(null);
            } catch (Throwable e) {
                throw e.getCause();
            }

            if (deviceCheck) {

                boolean deviceReported;
                try {
                    deviceReported = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u02c9").invoke(null);
                } catch (Throwable e) {
                    throw e.getCause();
                }

                if (!deviceReported && !busy) {

                    logger.debug("device x reporting");

                    dismissDialogs();

                    // Non-cancelable, so only its OK button, which has no listener, closes it.
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                    alertDialogBuilder.setCancelable(false);

                    alertDialogBuilder.setPositiveButton("OK", null);

                    alertDialogBuilder.setTitle(R.string.alertx_title);

                    alertDialogBuilder.setMessage(R.string.alertx_mesage);

                    alertDialog = alertDialogBuilder.create();

                    alertDialog.show();

                    try {
                        ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                .getMethod("\u02cb\u02ca").invoke(null);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }

                }
            }

            logger.trace("finished");

            logger.trace("finished");

        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    /**
     * Inflates one of two menus depending on the boolean preference under prefkey_use_3_menu, the
     * full menu when it is unset. The Windows search item is removed unless
     * "cin_windows_user_have_enrolled" is true in the private "cin_windows_prefs" file.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean use3MenuMode = prefs.getBoolean(getString(R.string.prefkey_use_3_menu), false);

        MenuInflater useLessMenuInflater = getMenuInflater();

        if (!use3MenuMode)
            useLessMenuInflater.inflate(R.menu.cin_identities_menu, menu);

        else
            useLessMenuInflater.inflate(R.menu.cin_identities_menu_no_search, menu);

        if (!getApplicationContext().getSharedPreferences("cin_windows_prefs", MODE_PRIVATE).getBoolean("cin_windows_user_have_enrolled", false))
            menu.removeItem(R.id.menuSearchForWindows);

        return true;

    }

    /**
     * Creates a popup anchored to v and registers this activity as its listener, so the chosen
     * item comes back to onMenuItemClick.
     */
    public void showPopupMenu(View v) {

        PopupMenuHelper prefMenu = new PopupMenuHelper(this, v);

        prefMenu.setListener(this);

        prefMenu.inflate();

        prefMenu.show();

    }

    /**
     * Closes dialogs, then fetches and checks the helper; not ready finishes. editThis wins over
     * deleteAll and opens CinAddIdentity for the uuid unless another operation is running;
     * otherwise a confirmation dialog is shown, for all identities with uuid null or for the
     * single uuid.
     */
    private void processIdentityLongClick(String uuid, boolean deleteAll, boolean editThis) {

        try {

            logger.debug("started");

            Crashlytics.log("IdentitiesAdapter processIdentityLongClicked started");

            dismissDialogs();

            try {
                sessionHelper = ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                        .getMethod("\u02ca", Context.class).invoke(null, getApplicationContext());
            } catch (Throwable e) {
                throw e.getCause();
            }

            boolean ready = false;

            if (sessionHelper != null) {
                try {
                    ready = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u02ca").invoke(sessionHelper);
                } catch (Throwable e) {
                    throw e.getCause();
                }
            }

            if (ready) {

                if (editThis) {

                    boolean otherOperation;
                    try {
                        otherOperation = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                .getMethod("\u02bc\u0971").invoke(null);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }

                    // openAddIdentity finishes this activity, so the edit path leaves the list
                    // screen entirely.
                    if (!otherOperation)
                        openAddIdentity(uuid, qrText);

                    else

                        showInfoDialog();

                } else if (deleteAll) {

                    logger.trace("long click: delete all identity");
                    showLoginConfirmDialog(null, true);
                } else {

                    logger.trace("long click: delete a single identity");
                    showLoginConfirmDialog(uuid, false);
                }

            } else {

                logger.warn("not ready - finishing");

                finish();

            }

            Crashlytics.log("IdentitiesAdapter processTappedIdentity finished");

            logger.trace("finished");

        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    /**
     * Opens CinAddIdentity for a result, request code 0, when the helper is ready, its integer
     * query returns 0 and its busy query returns false. The intent carries CLEAR_TOP, ovType 5 and
     * the qrText when present. Not ready finishes. Called from onResume and through
     * checkAddIdentityOf and recheckAddIdentity.
     */
    private void checkAddIdentity() {

        try {

            logger.debug("started");

            try {
                sessionHelper = ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                        .getMethod("\u02ca", Context.class).invoke(null, getApplicationContext());
            } catch (Throwable e) {
                throw e.getCause();
            }

            try {
                sessionHelper = ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                        .getMethod("\u02ca", Context.class).invoke(null, getApplicationContext());
            } catch (Throwable e) {
                throw e.getCause();
            }

            boolean ready = false;

            if (sessionHelper != null) {
                try {
                    ready = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u02ca").invoke(sessionHelper);
                } catch (Throwable e) {
                    throw e.getCause();
                }
            }

            if (ready) {

                int cv;
                try {
                    // Integer query on the helper; only an exact 0 leads to the launch, and any
                    // other value, negative included, skips it.
                    cv = (Integer) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u0971\u1fbe").invoke(sessionHelper);
                } catch (Throwable e) {
                    throw e.getCause();
                }

                if (cv == 0) {

                    boolean helperBusy;
                    try {
                        helperBusy = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                .getMethod("\u02bc").invoke(sessionHelper);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }

                    if (!helperBusy) {

                        try {
                            // The same parameterless static helper call that openQrScanner,
                            // openAddIdentity and the record-screen menu item make before leaving
                            // for another screen.
                            ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                    .getMethod("\uff9f").invoke(null);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }

                        Intent intent = new Intent(this, CinAddIdentity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        if (qrText != null)

                            intent.putExtra("qrText", qrText);

                        intent.putExtra("ovType", 5);

                        // Unlike openAddIdentity, this starts for a result and does not finish, so
                        // this activity stays beneath CinAddIdentity.
                        startActivityForResult(intent, 0);

                    }

                }

            } else {

                logger.warn("database not ready - finishing");

                finish();

            }

            logger.trace("finished");

        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    /**
     * Makes the static helper call used before screen changes, then replaces this activity with
     * the scanner: NO_HISTORY keeps the scanner out of the back stack once the user leaves it, and
     * finish() removes this screen.
     */
    private void openQrScanner() {

        try {

            try {
                ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                        .getMethod("\uff9f").invoke(null);
            } catch (Throwable e) {
                throw e.getCause();
            }

            Intent intent = new Intent(this, CinQRScannerActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NO_HISTORY);

            this.startActivity(intent);

            this.finish();

        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    /**
     * Same pattern as openQrScanner, forwarding qrText and uuid only when they are non-null;
     * menuAddIdentity passes a null uuid and the popup's edit entry passes the selected one.
     */
    private void openAddIdentity(String uuid, String qrText) throws Throwable {

        try {
            ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                    .getMethod("\uff9f").invoke(null);
        } catch (Throwable e) {
            throw e.getCause();
        }

        Intent intent = new Intent(getApplicationContext(), CinAddIdentity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NO_HISTORY);

        if (qrText!=null)
            intent.putExtra("qrText", qrText);

        if (uuid!=null)
            intent.putExtra("uuid", uuid);

        this.startActivity(intent);

        this.finish();

    }

    /**
     * Returns true for every item, including ids not listed, so the superclass handler is never
     * reached. Add, delete-all, change-PIN and settings first ask the static other-operation query
     * and show the info dialog when it is true; scan, test site and the record screen skip that
     * query, and the Windows search item only logs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            switch (item.getItemId()) {

                case R.id.menuAddIdentity: {

                    logger.debug("menuAddIdentity selected");

                    boolean otherOperation;
                    try {
                        otherOperation = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                .getMethod("\u02bc\u0971").invoke(null);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }

                    if (!otherOperation)
                        openAddIdentity(null,qrText);

                    else

                        showInfoDialog();

                    break;
                }

                case R.id.menuDeleteAll: {

                    logger.debug("menuDeleteAll selected");

                    boolean otherOperation;
                    try {
                        otherOperation = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                .getMethod("\u02bc\u0971").invoke(null);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }

                    // Uses the same (null, true) confirmation dialog as the popup's delete-all
                    // entry.
                    if (!otherOperation)
                    showLoginConfirmDialog(null, true);

                    else

                        showInfoDialog();

                    break;
                }

                case R.id.menuScanQr:

                    logger.debug("menuScanQr selected");
                    openQrScanner();

                    break;

                case R.id.menuVisitTestSite: {

                    logger.debug("menuVisitTestSite selected");

                    // Hands a fixed web address to whichever app handles ACTION_VIEW; if none can,
                    // startActivity throws and the exception is rethrown through sneakyThrow.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.identity-demo.example/en/demo"));

                    startActivity(intent);

                    break;
                }

                case R.id.menuChangePin: {

                    logger.debug("menuChangePin selected");

                    boolean otherOperation;
                    try {
                        otherOperation = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                .getMethod("\u02bc\u0971").invoke(null);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }

                    if (!otherOperation) {

                        Intent clChangePinActivity = new Intent(this, ChangePinActivity.class);

                        clChangePinActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(clChangePinActivity);

                    } else

                        showInfoDialog();

                    break;
                }

                case R.id.menuMrRecord: {

                    logger.debug("menuMrRecord selected");

                    try {
                        ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                .getMethod("\uff9f").invoke(null);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }

                    // The record screen replaces this one: CLEAR_TOP and NO_HISTORY plus finish(),
                    // as in openQrScanner.
                    Intent intent = new Intent(getApplicationContext(), CinMrRecordActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NO_HISTORY);

                    this.startActivity(intent);

                    this.finish();

                    break;
                }

                case R.id.menuSearchForWindows:

                    logger.debug("menuSearchForWindows selected");
                    break;

                case R.id.menuSettings: {

                    logger.debug("menuSettings selected");

                    boolean otherOperation;
                    try {
                        otherOperation = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                .getMethod("\u02bc\u0971").invoke(null);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }

                    if (!otherOperation) {

                        Intent clPref = new Intent(this, CinPreferences.class);

                        // setFlags followed by addFlags ends with both CLEAR_TOP and NO_HISTORY
                        // set, the same result as a single combined setFlags call.
                        clPref.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        clPref.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        startActivity(clPref);

                    } else

                        showInfoDialog();

                    break;
                }

            }

            return true;

        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    /**
     * Finishes the activity every time it stops, so leaving the screen always closes it. Removes
     * eight receivers, all but revokedReceiver and windowsFoundReceiver, which onPause has already
     * removed because onPause always runs before onStop. The helper reference is dropped only when
     * the helper reports ready.
     */
    @Override
    protected void onStop() {

        try {

            logger.debug("started");

            super.onStop();

            LocalBroadcastManager.getInstance(this).unregisterReceiver(certificateReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(enrollReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(fetchCertsReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(fetchCertsPlusReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(revokeAllReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(fidoRegReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(winRevokeReceiver);

            dismissDialogs();

            try {
                sessionHelper = ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                        .getMethod("\u02ca", Context.class).invoke(null, getApplicationContext());
            } catch (Throwable e) {
                throw e.getCause();
            }

            boolean ready = false;

            if (sessionHelper != null) {
                try {
                    ready = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u02ca").invoke(sessionHelper);
                } catch (Throwable e) {
                    throw e.getCause();
                }
            }

            if (ready) {

                sessionHelper = null;

            }

            this.finish();

            logger.trace("finished");

        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    /**
     * Removes all ten receivers registered in onResume, so broadcasts sent while paused do not
     * reach this activity, and closes dialogs, so any progress dialog for a running service is
     * gone when the user returns. A true answer from the static query below then finishes the
     * activity.
     */
    @Override
    protected void onPause() {

        try {

            logger.debug("started");

            super.onPause();

            LocalBroadcastManager.getInstance(this).unregisterReceiver(certificateReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(enrollReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(fetchCertsReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(fetchCertsPlusReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(revokeAllReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(revokedReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(windowsFoundReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(fidoRegReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(winRevokeReceiver);

            dismissDialogs();

            boolean closeRequested;
            try {
                closeRequested = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                        .getMethod("\u02cb").invoke(null);
            } catch (Throwable e) {
                throw e.getCause();
            }

            if (closeRequested) {

                logger.warn("closing on request");

                finish();

            }

            logger.trace("finished");

        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    /**
     * Starts CinRestDownloadMissingCerts with no extras, no dialog and none of the readiness,
     * network or other-operation checks used elsewhere.
     */
    public static void startDownloadMissingCerts(CinIdentities identities) {
        identities.startService(new Intent(identities, CinRestDownloadMissingCerts.class));
    }

    /**
     * Shows the info dialog instead when the static other-operation query is true. Otherwise shows
     * a non-cancelable alert whose OK button uses IdentitiesDialogClickListener, only on the first
     * call for this activity instance, since alertShown is set afterwards and never cleared here.
     */
    public static void showOperationAlert(CinIdentities identities) {

        try {

            boolean otherOperation;
            try {
                otherOperation = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                        .getMethod("\u02bc\u0971").invoke(null);
            } catch (Throwable e) {
                throw e.getCause();
            }

            if (otherOperation) {

                identities.showInfoDialog();

                return;

            }

            if (!identities.alertShown) {

                // Earlier dialogs are closed only on the path that shows the alert; a repeat call
                // after alertShown is set changes nothing on screen.
                identities.dismissDialogs();

                AlertDialog.Builder builder = new AlertDialog.Builder(identities);

                builder.setCancelable(false);

                builder.setTitle(2131231123);

                builder.setMessage(2131231122);

                builder.setPositiveButton("OK", IdentitiesDialogClickListener.create(identities));

                identities.alertDialog = builder.create();

                identities.alertDialog.show();

                identities.alertShown = true;

            }

        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    public static void dismissDialogsOf(CinIdentities identities) {
        identities.dismissDialogs();
    }

    /**
     * Stores the uuid for onMenuItemClick and returns it unchanged, so a caller can assign and use
     * it in one expression.
     */
    public static String setSelectedUuid(CinIdentities identities, String uuid) {
        identities.currentlySelectedUuid = uuid;
        return uuid;
    }

    /**
     * Handles a tap on an identity row. With no qrType it asks for confirmation through
     * IdentitiesConfirmListener; with a qrType it needs validity 1 and a ready helper before
     * dispatching on the type. Example: qrType LOGIN and validity 1 calls startLogin(uuid, false);
     * validity 2 shows the invalid-identity alert with its first message id; any other value, such
     * as 0 or 3, shows it with the second.
     */
    public static void processTappedIdentity(CinIdentities identities, String uuid, long validity) throws Throwable {

        identities.logger.debug("started");

        Crashlytics.log("IdentitiesAdapter processTappedIdentity started");

        identities.dismissDialogs();

        if (identities.qrType != null) {

            if (validity == 1L) {

                try {
                    identities.sessionHelper = ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u02ca", Context.class).invoke(null, identities.getApplicationContext());
                } catch (Throwable e) {
                    throw e.getCause();
                }

                boolean ready = false;

                if (identities.sessionHelper != null) {
                    try {
                        ready = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                .getMethod("\u02ca").invoke(identities.sessionHelper);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                }

                // REVOKE and PWRESET have no case here and reach the default warning; REVOKE is
                // acted on from onCreate instead.
                if (ready) {

                    switch (identities.qrType) {

                        case ENROLL: {

                            identities.logger.trace("Enroll detected");

                            identities.logger.debug("started");

                            // The ENROLL, FIDOREG and WINREVOKE branches each fetch and check the
                            // helper again, then test the network and the static Boolean stored in
                            // blocked before starting their service with uuid, sessionId and
                            // urlString.
                            try {
                                identities.sessionHelper = ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                        .getMethod("\u02ca", Context.class).invoke(null, identities.getApplicationContext());
                            } catch (Throwable e) {
                                throw e.getCause();
                            }

                            boolean caseReady = false;

                            if (identities.sessionHelper != null) {
                                try {
                                    caseReady = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                            .getMethod("\u02ca").invoke(identities.sessionHelper);
                                } catch (Throwable e) {
                                    throw e.getCause();
                                }
                            }

                            if (caseReady && NetworkReadyChecker.isConnected(identities)) {

                                boolean blocked;
                                try {
                                    blocked = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                            .getMethod("\u0971\u02ca").invoke(null);
                                } catch (Throwable e) {
                                    throw e.getCause();
                                }

                                // A true blocked answer ends the ENROLL branch silently: no
                                // service, no dialog; only not-ready or offline shows the error
                                // dialog.
                                if (!blocked) {

                                    Intent intent = new Intent(identities, CinRestEnroll.class);

                                    intent.putExtra("uuid", uuid);

                                    intent.putExtra("sessionId", identities.sessionId);

                                    intent.putExtra("urlString", identities.urlString);

                                    identities.dismissDialogs();

                                    identities.progressDialog =
                                            ProgressDialog.show(identities, identities.getResources().getString(R.string.progressBarTitle),
                                                    identities.getResources().getString(2131230993), true, true);

                                    try {
                                        ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                                .getMethod("\u02cf\u0971").invoke(null);
                                    } catch (Throwable e) {
                                        throw e.getCause();
                                    }

                                    identities.startService(intent);

                                }

                            } else {

                                identities.showQrErrorDialog(AuthAction.ENROLL, AuthAction.ActionCodes.SECOND);

                                identities.logger.warn("database not ready or network offline - finishing");

                            }

                            identities.logger.trace("finished");

                            break;
                        }

                        case LOGIN:

                            identities.logger.trace("Login detected");

                            // LOGIN and VOTE share startLogin, which does its own readiness,
                            // network and blocked checks and picks the progress message from the
                            // flag.
                            identities.startLogin(uuid, false);

                            break;

                        case VOTE:

                            identities.logger.trace("Vote detected");

                            identities.startLogin(uuid, true);

                            break;

                        case FIDOREG: {

                            identities.logger.trace("FidoReg detected");

                            identities.logger.debug("started");

                            try {
                                identities.sessionHelper = ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                        .getMethod("\u02ca", Context.class).invoke(null, identities.getApplicationContext());
                            } catch (Throwable e) {
                                throw e.getCause();
                            }

                            boolean caseReady = false;

                            if (identities.sessionHelper != null) {
                                try {
                                    caseReady = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                            .getMethod("\u02ca").invoke(identities.sessionHelper);
                                } catch (Throwable e) {
                                    throw e.getCause();
                                }
                            }

                            if (caseReady && NetworkReadyChecker.isConnected(identities)) {

                                boolean blocked;
                                try {
                                    blocked = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                            .getMethod("\u0971\u02ca").invoke(null);
                                } catch (Throwable e) {
                                    throw e.getCause();
                                }

                                if (!blocked) {

                                    Intent intent = new Intent(identities, CinRestFidoRegister.class);

                                    intent.putExtra("uuid", uuid);

                                    intent.putExtra("sessionId", identities.sessionId);

                                    intent.putExtra("urlString", identities.urlString);

                                    identities.dismissDialogs();

                                    identities.progressDialog =
                                            ProgressDialog.show(identities, identities.getResources().getString(R.string.progressBarTitle),
                                                    identities.getResources().getString(2131230994), true, true);

                                    try {
                                        ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                                .getMethod("\u02cf\u0971").invoke(null);
                                    } catch (Throwable e) {
                                        throw e.getCause();
                                    }

                                    identities.startService(intent);

                                }

                                // The break follows the blocked test, so a blocked state ends
                                // quietly; only not-ready or offline falls through to the FIDOREG
                                // error dialog below.
                                identities.logger.trace("finished");

                                break;

                            }

                            identities.showQrErrorDialog(AuthAction.FIDOREG, AuthAction.ActionCodes.SECOND);

                            identities.logger.warn("database not ready - finishing");

                            break;
                        }

                        case WINREVOKE: {

                            identities.logger.trace("WinRevoke detected");

                            identities.logger.debug("started");

                            try {
                                identities.sessionHelper = ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                        .getMethod("\u02ca", Context.class).invoke(null, identities.getApplicationContext());
                            } catch (Throwable e) {
                                throw e.getCause();
                            }

                            boolean caseReady = false;

                            if (identities.sessionHelper != null) {
                                try {
                                    caseReady = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                            .getMethod("\u02ca").invoke(identities.sessionHelper);
                                } catch (Throwable e) {
                                    throw e.getCause();
                                }
                            }

                            if (caseReady && NetworkReadyChecker.isConnected(identities)) {

                                boolean blocked;
                                try {
                                    blocked = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                            .getMethod("\u0971\u02ca").invoke(null);
                                } catch (Throwable e) {
                                    throw e.getCause();
                                }

                                if (!blocked) {

                                    Intent intent = new Intent(identities, CinRestWinRevoke.class);

                                    intent.putExtra("uuid", uuid);

                                    intent.putExtra("sessionId", identities.sessionId);

                                    intent.putExtra("urlString", identities.urlString);

                                    identities.dismissDialogs();

                                    identities.progressDialog =
                                            ProgressDialog.show(identities, identities.getResources().getString(R.string.progressBarTitle),
                                                    identities.getResources().getString(2131231003), true, true);

                                    try {
                                        ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                                                .getMethod("\u02cf\u0971").invoke(null);
                                    } catch (Throwable e) {
                                        throw e.getCause();
                                    }

                                    identities.startService(intent);

                                    identities.logger.trace("finished");

                                    // Here the break sits inside the not-blocked branch, so a
                                    // ready but blocked state also falls out to the WINREVOKE
                                    // error dialog below, unlike FIDOREG.
                                    break;

                                }

                            }

                            identities.showQrErrorDialog(AuthAction.WINREVOKE, AuthAction.ActionCodes.SECOND);

                            identities.logger.warn("database not ready - finishing");

                            break;
                        }

                        default:

                            identities.logger.warn("Unidentified qrType detected!");

                            break;

                    }

                } else {

                    // A helper that fails this first check finishes the activity instead of
                    // showing any error dialog.
                    identities.logger.warn("not ready - finishing");

                    identities.finish();

                }

            } else {

                identities.logger.trace("tapped identity not valid, aborting login or enroll");

                identities.logger.debug("started");

                identities.dismissDialogs();

                AlertDialog.Builder builder = new AlertDialog.Builder(identities);

                builder.setCancelable(false);

                builder.setTitle(2131231008);

                // Exactly 2 selects one message id and every other invalid value the other;
                // validity 1 never reaches this point.
                builder.setMessage(validity == 2L ? 2131231119 : 2131231118);

                builder.setPositiveButton(identities.getString(2131230970), null);

                identities.alertDialog = builder.create();

                identities.alertDialog.show();

                identities.logger.trace("finished");

            }

        } else {

            // Opened without an operation, a tap only asks for confirmation; No has no listener
            // and just closes. dismissDialogs runs after the builder is created but before show,
            // so the new dialog is not affected.
            identities.logger.debug("started");

            AlertDialog.Builder builder = new AlertDialog.Builder(identities);

            builder.setCancelable(false);

            identities.dismissDialogs();

            builder.setPositiveButton(identities.getString(2131231037), IdentitiesConfirmListener.create(identities));

            builder.setNegativeButton(identities.getResources().getString(R.string.identities_check_no), null);

            builder.setTitle(2131230997);

            builder.setMessage(2131231001);

            identities.alertDialog = builder.create();

            identities.alertDialog.show();

            identities.logger.trace("finished");

        }

        Crashlytics.log("IdentitiesAdapter processTappedIdentity finished");

        identities.logger.trace("finished");

    }

    /**
     * Wraps the private showQrErrorDialog so code outside the class can show the same error dialog
     * with any action and code.
     */
    public static void showQrError(CinIdentities identities, AuthAction qrType, int code) {
        identities.showQrErrorDialog(qrType, code);
    }

    /**
     * The getters below hand out the live private references; getProgressDialog may return a
     * dialog that has already been dismissed, and getAdapter returns null until onResume has run.
     */
    public static String getUrlString(CinIdentities identities) {
        return identities.urlString;
    }

    public static Object getSessionHelper(CinIdentities identities) {
        return identities.sessionHelper;
    }

    public static String getIdentityLabel(CinIdentities identities) {
        return identities.identityLabel;
    }

    public static Logger getLogger(CinIdentities identities) {
        return identities.logger;
    }

    /**
     * The same fetch-and-check used throughout, but it returns the answer instead of finishing; it
     * also overwrites sessionHelper, and a null helper yields false.
     */
    public static boolean isDatabaseReady(CinIdentities identities) {

        try {

            try {
                identities.sessionHelper = ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                        .getMethod("\u02ca", Context.class).invoke(null, identities.getApplicationContext());
            } catch (Throwable e) {
                throw e.getCause();
            }

            if (identities.sessionHelper != null) {

                boolean ready;
                try {
                    ready = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (byte) 0, (byte) 0))
                            .getMethod("\u02ca").invoke(identities.sessionHelper);
                } catch (Throwable e) {
                    throw e.getCause();
                }

                if (ready) {
                    return true;
                }

            }

            return false;

        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    /**
     * Stores and returns the flag; a true value suppresses the device alert on the next onResume
     * only if the helper's own busy query does not reset it first, since onResume overwrites busy
     * before that check.
     */
    public static boolean setBusy(CinIdentities identities, boolean busy) {
        identities.busy = busy;
        return busy;
    }

    public static ProgressDialog getProgressDialog(CinIdentities identities) {
        return identities.progressDialog;
    }

    public static void checkAddIdentityOf(CinIdentities identities) {
        identities.checkAddIdentity();
    }

    public static IdentityListAdapter getAdapter(CinIdentities identities) {
        return identities.adapter;
    }

    public static void fetchMissingCertsOf(CinIdentities identities) {
        identities.fetchMissingCerts();
    }

    public static void openQrScannerOf(CinIdentities identities) {
        identities.openQrScanner();
    }

    /**
     * Starts CinOverlay with the given ovType and NO_HISTORY; unlike openQrScanner it does not
     * finish this activity, so the overlay appears on top of it. The two numbers are the enter and
     * exit animation resource ids taken by overridePendingTransition.
     */
    public static void showOverlay(CinIdentities identities, int ovType) {
        Intent intent = new Intent(identities.getApplicationContext(), CinOverlay.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("ovType", ovType);
        identities.startActivity(intent);
        identities.overridePendingTransition(2131034134, 2131034135);
    }

    /**
     * Same action as openQrScannerOf; both call openQrScanner, which finishes this activity.
     */
    public static void restartQrScanner(CinIdentities identities) {
        identities.openQrScanner();
    }

    /**
     * Always passes mrRecord null, so opType follows revokeAll alone: "2" when true, "1" when
     * false.
     */
    public static void revokeIdentity(CinIdentities identities, String uuid, boolean revokeAll) {
        identities.startRevoke(uuid, revokeAll, null);
    }

    /**
     * Same action as checkAddIdentityOf; both call the private checkAddIdentity.
     */
    public static void recheckAddIdentity(CinIdentities identities) {
        identities.checkAddIdentity();
    }

    public static void closeActivity(CinIdentities identities) {
        identities.finish();
    }

    // Builds the helper class name from the encoded table.
    private static String decode(byte indexShift, byte lengthShift, byte valueShift) {
        // The length is 1 minus twice lengthShift, the first character value is 5568 plus twice
        // valueShift, and the table index starts at 4 plus four times indexShift. Any positive
        // lengthShift gives a negative length, so new char[] throws NegativeArraySizeException.
        int length = 1 - lengthShift * 2;
        int value = valueShift * 2 + 5568;
        byte[] data = NAME_DATA;
        int index = indexShift * 4 + 4;
        int position = 0;
        char[] chars = new char[length];
        if (data == null) {
            value = index + length;
            index++;
        }
        // Each pass stores the current value, returns as soon as position reaches length, and
        // otherwise adds the byte at index to value and moves index forward; a string of n
        // characters therefore reads n - 1 table bytes.
        while (true) {
            int current = position;
            position++;
            chars[current] = (char) value;
            if (position == length) {
                return new String(chars);
            }
            value += data[index];
            index++;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown unchanged,
        // checked or not; at a call written as throw sneakyThrow(e), T is inferred as
        // RuntimeException and the caller needs no throws clause. It never returns normally, and
        // the RuntimeException return type only lets a caller place it after throw.
        throw (T) thrown;
    }

}
