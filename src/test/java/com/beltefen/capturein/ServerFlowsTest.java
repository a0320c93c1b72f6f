/*
 * Runs the server flows end to end against the Harness server: a certified identity is made, a QR
 * text is handed to the scanner, the CinIdentities screen it opens acts on the code, and started
 * services are run by hand until a result dialog shows. The helpers are used in that order:
 * certifiedIdentity, then scan, then tapAndRun, which ends in runUntilResult, while message reads
 * the shown dialog. Assertions compare the dialog text with the app's strings and read the
 * server's records, such as its logged-in list, its FIDO registrations and each identity's revoked
 * flag.
 */
package com.beltefen.capturein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.beltefen.capturein.services.CinRestCertificateFetchService;
import com.beltefen.capturein.services.CinRestDownloadMissingCerts;
import com.beltefen.capturein.services.CinRestEnroll;
import com.beltefen.capturein.services.CinRestRevoke;
import com.beltefen.capturein.view.activity.WindowsLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.SSLSocketFactory;

import unnamed.AdapterItemListener;
import unnamed.RequestQueueFactory;

/**
 * The server flows, against the stand-in server: a code is scanned, checked against the provider list and acted
 * on with an identity whose certificate was fetched after the unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerFlowsTest {

    /**
     * Provider part appended to the enroll, login and vote codes; each value sits between its two
     * markers, as Shop between LBLS and LBLE.
     */
    static final String SP = "LBLS;Shop;LBLE;SIDS;session-1;SIDE;SPIDS;sp-1;SPIDE;";

    /** Unlocks, adds an identity and fetches its certificate; answers the identity's uuid. */
    static String certifiedIdentity() throws Exception {
        // The one identity saved here is index 0 in the list below, which the loop and the return
        // rely on.
        LockScreenTest.setUpPin("1234");
        CinAddIdentity add = Robolectric.buildActivity(CinAddIdentity.class).setup().get();
        ((EditText) add.findViewById(R.id.nameInput)).setText("Work");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.menuSave));
        final CinIdentities list = Robolectric.buildActivity(CinIdentities.class,
                Harness.waitForStart(add, CinIdentities.class)).setup().get();
        // Each pass runs the services the save started and reloads the list, until the first
        // identity's validity reads 1.
        Harness.waitFor(() -> {
            Harness.runStartedServices();
            CinIdentities.getAdapter(list).reloadIdentities();
            return CinIdentities.getAdapter(list).identities.get(0).validity == 1L;
        });
        return CinIdentities.getAdapter(list).identities.get(0).uuid;
    }

    /** Scans the code with the scanner and answers the identities screen that it opens. */
    static CinIdentities scan(String code) throws Exception {
        // Without this permission the scanner's camera sends only an unsupported-camera broadcast.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.CAMERA);
        // The camera now sees this text; a later see call replaces it.
        CaptureActivity.see(code);
        CinQRScannerActivity scanner = Robolectric.buildActivity(CinQRScannerActivity.class).setup().get();
        // The identities screen is built with the intent the scanner started, so it receives the
        // scanned code.
        return Robolectric.buildActivity(CinIdentities.class, Harness.waitForStart(scanner, CinIdentities.class)).setup().get();
    }

    /** Taps the identity and runs the services it starts until a result dialog shows. */
    static void tapAndRun(CinIdentities identities) throws Exception {
        // Position 0 is the identity made by certifiedIdentity.
        new AdapterItemListener(identities).onItemClick(0);
        runUntilResult();
    }

    static void runUntilResult() throws Exception {
        Harness.waitFor(() -> {
            Harness.runStartedServices();
            // Requiring a shown AlertDialog whose positive button reads OK picks the result dialog
            // to stop on.
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().equals("OK");
        });
    }

    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aScannedEnrollCodeEnrollsTheCertifiedIdentity() throws Exception {
        certifiedIdentity();
        CinIdentities identities = scan("CAPINS;1.0;CINTS;Enroll;CINTE;URLS;https://sp.service.example/enroll;URLE;" + SP);
        tapAndRun(identities);
        assertEquals(identities.getString(R.string.dialog_tokenEnroll_Message), message());
    }

    @Test
    public void aLoginAndAVoteSucceedAndAnUnknownIdentityIsRefused() throws Exception {
        String uuid = certifiedIdentity();
        CinIdentities login = scan("CAPINS;1.0;CINTS;Login;CINTE;URLS;https://sp.service.example/login;URLE;" + SP);
        tapAndRun(login);
        assertEquals(login.getString(R.string.dialog_tokenLogin_Message), message());
        // The last login the server recorded must come from the identity that was just tapped.
        assertEquals(uuid, Harness.server.loggedIn.get(Harness.server.loggedIn.size() - 1));

        CinIdentities vote = scan("CAPINS;1.0;CINTS;Vote;CINTE;URLS;https://sp.service.example/login;URLE;" + SP);
        tapAndRun(vote);
        assertEquals(vote.getString(R.string.dialog_tokenVote_Message), message());

        // The server forgets the identity, so the same login is refused and the cancel message
        // shows.
        Harness.server.identities.remove(uuid);
        CinIdentities refused = scan("CAPINS;1.0;CINTS;Login;CINTE;URLS;https://sp.service.example/login;URLE;" + SP);
        tapAndRun(refused);
        assertEquals(refused.getString(R.string.dialog_cancelLogin_Message), message());
    }

    @Test
    public void aFidoRegistrationLetsTheIdentityLogInToTheWindowsPcAndAWindowsRevokeEndsIt() throws Exception {
        String uuid = certifiedIdentity();
        // This code carries only a session id, without the provider part in SP.
        CinIdentities register = scan("CAPINS;1.0;CINTS;FidoReg;CINTE;URLS;https://fido.service.example/initreg;URLE;SIDS;s-2;SIDE;");
        tapAndRun(register);
        assertEquals(register.getString(R.string.dialog_tokenFidoReg_Message), message());
        assertTrue(Harness.server.fidoRegistered.contains(uuid));

        // These saved values and the windowsFound broadcast below make the register screen start
        // WindowsLoginActivity.
        Harness.app().getSharedPreferences("cin_windows_prefs", 0).edit().putBoolean("cin_found_windows", true)
                .putString("cin_windows_ip", "pc.service.example").apply();
        LocalBroadcastManager.getInstance(register).sendBroadcast(new Intent("windowsFound"));
        final WindowsLoginActivity windows = Robolectric.buildActivity(WindowsLoginActivity.class,
                Harness.waitForStart(register, WindowsLoginActivity.class)).setup().get();
        windows.findViewById(R.id.windows_login_start).performClick();
        // Success needs both the server's PC-login flag and the success dialog.
        Harness.waitFor(() -> Harness.server.pcLoggedIn && ShadowDialog.getLatestDialog() != null
                && message().equals(windows.getString(R.string.login_successful_message)));

        CinIdentities revoke = scan("CAPINS;1.0;CINTS;WinRevoke;CINTE;URLS;https://fido.service.example/winrevoke;URLE;SIDS;s-3;SIDE;");
        tapAndRun(revoke);
        assertEquals(revoke.getString(R.string.dialog_tokenRevokeCert_Message), message());
        assertFalse(Harness.server.fidoRegistered.contains(uuid));
    }

    @Test
    public void anIdentityIsRevokedFromItsMenuAndAllWithTheMassRevokeRecord() throws Exception {
        String first = certifiedIdentity();
        CinIdentities identities = Robolectric.buildActivity(CinIdentities.class).setup().get();
        // Picks the identity by uuid before the menu acts on it, since the menu item carries none.
        CinIdentities.setSelectedUuid(identities, first);
        identities.onMenuItemClick(new RoboMenuItem(R.id.menuDeleteOne));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive click above confirms the delete; the revoke runs in the services this loop
        // drives.
        runUntilResult();
        assertTrue(Harness.server.identities.get(first).revoked);
        CinIdentities.getAdapter(identities).reloadIdentities();
        assertEquals(0, CinIdentities.getAdapter(identities).getItemCount());
    }

    @Test
    public void aRevokeThatTheServerRefusesFailsAfterItsRetriesAndTheIdentityStays() throws Exception {
        String uuid = certifiedIdentity();
        // The server no longer knows the identity, so it refuses the revoke.
        Harness.server.identities.remove(uuid);
        CinIdentities identities = Robolectric.buildActivity(CinIdentities.class).setup().get();
        CinIdentities.setSelectedUuid(identities, uuid);
        identities.onMenuItemClick(new RoboMenuItem(R.id.menuDeleteOne));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntilResult();
        assertEquals(identities.getString(R.string.dialog_cancelRevoke_Message), message());
        CinIdentities.getAdapter(identities).reloadIdentities();
        // The refused revoke leaves the identity on the device.
        assertEquals(1, CinIdentities.getAdapter(identities).getItemCount());
    }

    @Test
    public void theMassRevokeRecordShowsAsAQrCodeThatRevokesTheDevicesIdentitiesWhenScanned() throws Exception {
        String uuid = certifiedIdentity();
        CinMrRecordActivity record = Robolectric.buildActivity(CinMrRecordActivity.class).setup().get();
        ImageView qr = (ImageView) record.findViewById(R.id.imageView1);
        // The drawable is read only after a pre-draw pass is dispatched by hand; the cast below
        // expects a BitmapDrawable then.
        qr.getViewTreeObserver().dispatchOnPreDraw();
        Bitmap picture = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The ARGB pixels go row by row into an array of width times height, which zxing reads as
        // a luminance source.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
        // The prefix shows a revoke code of type MR3; the uuid part ties it to the identity.
        assertTrue(text.startsWith("CAPINS;1.0;CINTS;Revoke;CINTE;MRRECS;mtype=MR3"));
        assertTrue(text.contains("cinidentifier=" + uuid));

        record.onOptionsItemSelected(new RoboMenuItem(R.id.menuPrintMr));
        // The print menu starts PrintDialogActivity with a PNG of the code, whose file must not be
        // empty.
        Intent print = shadowOf(record).getNextStartedActivity();
        assertEquals(PrintDialogActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("image/png", print.getType());
        assertTrue(new java.io.File(print.getData().getPath()).length() > 0);
        Robolectric.buildActivity(PrintDialogActivity.class, print).setup();

        shadowOf(Harness.app()).grantPermissions(Manifest.permission.CAMERA);
        // The camera now decodes the picture itself, so the code goes through the same zxing path
        // as a real scan.
        CaptureActivity.see(picture);
        CinQRScannerActivity scanner = Robolectric.buildActivity(CinQRScannerActivity.class).setup().get();
        // No tap follows: the identities screen acts on the revoke code itself, and runUntilResult
        // drives it to the result.
        Robolectric.buildActivity(CinIdentities.class, Harness.waitForStart(scanner, CinIdentities.class)).setup();
        runUntilResult();
        assertTrue(Harness.server.identities.get(uuid).revoked);
    }

    @Test
    public void aProviderListWithABadSignatureIsRefused() throws Exception {
        // The server signs the provider list with another key until the finally below resets the
        // flag for later tests.
        Harness.server().signListWithOtherKey = true;
        try {
            // Starting the lock screen fetches the provider list; the bad signature must end in
            // the download-failed message.
            Harness.startLockScreen(new Intent(Intent.ACTION_MAIN));
            assertEquals(Harness.app().getString(R.string.spDownloadFailMessage), message());
        } finally {
            Harness.server.signListWithOtherKey = false;
        }
    }
    @Test
    public void theHostChecksAcceptOnlyTheNamesTheCertificateCovers() throws Exception {
        // verify takes the host, the certificate's CNs and its subject alternative names, as the
        // Apache verifier it wraps does.
        CinVerifier verifier = new CinVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        // A single-label wildcard covers fe.service.example, so no exception is thrown.
        verifier.verify("fe.service.example", new String[]{"*.service.example"}, null);
        try {
            // The wildcard must not match the bare parent domain.
            verifier.verify("service.example", new String[]{"*.service.example"}, null);
            fail("a wildcard covered its parent domain");
        } catch (SSLException expected) {
        }
        try {
            // With no CN and an alternative name for another host, the check must fail.
            verifier.verify("other.example", null, new String[]{"fe.service.example"});
            fail("a name the certificate does not hold passed");
        } catch (SSLException expected) {
        }
        // Building the request queue must leave a default verifier other than the allow-all one.
        RequestQueueFactory.newRequestQueue(Harness.app());
        assertNotEquals("AllowAllHostnameVerifier", HttpsURLConnection.getDefaultHostnameVerifier().getClass().getSimpleName());
    }

    @Test
    public void anAuthorizeRefusedAfterOneThatSucceededIsRetried() throws Exception {
        LockScreenTest.setUpPin("1234");
        IdentitiesTest.save(new Intent(), "Work", R.id.firstButton);
        final CinIdentities list = IdentitiesTest.save(new Intent(), "Home", R.id.secondButton);
        Intent fetch = null;
        // Drains the started-service queue; each certificate fetch found overwrites fetch, so the
        // last one is started again.
        for (Intent started; (started = shadowOf(Harness.app()).getNextStartedService()) != null; ) {
            fetch = started.getComponent().getClassName().equals(CinRestCertificateFetchService.class.getName()) ? started : fetch;
        }
        Harness.app().startService(fetch);
        // The refusal is set two beyond the requests counted so far, e.g. 3 counted gives 5, so
        // one request can pass before the refused one; both identities must still reach validity
        // 1.
        Harness.server.refuseAuthorizeRequest = Harness.server.authorizeRequests + 2;
        Harness.waitFor(() -> {
            Harness.runStartedServices();
            CinIdentities.getAdapter(list).reloadIdentities();
            return CinIdentities.getAdapter(list).identities.get(0).validity == 1L
                    && CinIdentities.getAdapter(list).identities.get(1).validity == 1L;
        });
    }

    @Test
    public void servicesStartedWithNothingToDoReportOnceAndStop() throws Exception {
        certifiedIdentity();
        final List<Intent> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(Harness.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("enrollComplete"));
        Intent uuidOnly = new Intent().putExtra("uuid", "u-1");
        CinRestEnroll enroll = Robolectric.buildService(CinRestEnroll.class, uuidOnly).create().startCommand(0, 1).get();
        // Local broadcasts are delivered on the main looper, so it is idled before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // An enroll with only a uuid reports exactly once, with restError set.
        assertEquals(1, told.size());
        assertTrue(told.get(0).getBooleanExtra("restError", false));
        assertTrue(shadowOf(enroll).isStoppedBySelf());
        // A revoke with a null opType stops itself as well.
        CinRestRevoke revoke = Robolectric.buildService(CinRestRevoke.class, new Intent(uuidOnly).putExtra("opType", (String) null))
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(revoke).isStoppedBySelf());
        // Started with no extras, the download service finds nothing to do and stops.
        CinRestDownloadMissingCerts download = Robolectric.buildService(CinRestDownloadMissingCerts.class)
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(download).isStoppedBySelf());
    }
}
