/*
 * Robolectric tests of the lock screen started as the launcher does, with PINs typed on its keypad
 * through Harness. setUpPin is shared with the other test classes: it types the same PIN twice on
 * a first run and waits for the identities screen. Outcomes are read from the latest alert
 * dialog's message, the attempts header, the firstRun and currentPassAttempts preferences, and the
 * intents the screen starts.
 */
package com.beltefen.capturein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The lock screen, from the launcher: the first PIN, unlocking, wrong PINs and their lockouts, a capturein: link.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * Throws if no dialog has been shown yet, because the latest dialog is then null.
     */
    private static String dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void setUpPin(String pin) throws Exception {
        CinLockScreenActivity lockScreen = Harness.startLockScreen(new Intent(Intent.ACTION_MAIN));
        // The first entry sets the new PIN and the second confirms it; both must match before the
        // identities screen starts.
        Harness.typePin(lockScreen, pin);
        Harness.typePin(lockScreen, pin);
        Harness.waitForStart(lockScreen, CinIdentities.class);
    }

    @Test
    public void theFirstRunSetsThePinAndWithACertifiedIdentityItUnlocksOffline() throws Exception {
        ServerFlowsTest.certifiedIdentity();
        // The default true is passed so that a missing key would also fail; after the setup the
        // flag must be false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(Harness.app()).getBoolean("firstRun", true));
        // A null active network makes the device look offline; the unlock must still reach the QR
        // scanner.
        shadowOf((ConnectivityManager) Harness.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CinLockScreenActivity offline = Robolectric.buildActivity(CinLockScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Harness.typePin(offline, "1234");
        Harness.waitForStart(offline, CinQRScannerActivity.class);
    }

    @Test
    public void aShortOrMismatchedFirstPinIsRefused() throws Exception {
        CinLockScreenActivity lockScreen = Harness.startLockScreen(new Intent(Intent.ACTION_MAIN));
        // Three digits are refused with the length message, and then 1234 followed by 5678 is
        // refused as a mismatch.
        Harness.typePin(lockScreen, "123");
        assertEquals(Harness.app().getString(R.string.wrongPinLengthText), dialogText());
        Harness.typePin(lockScreen, "1234");
        Harness.typePin(lockScreen, "5678");
        assertEquals(Harness.app().getString(R.string.no_match_new_pin), dialogText());
        // Neither refusal may end the first run, so firstRun must still read true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(Harness.app()).getBoolean("firstRun", true));
    }

    @Test
    public void theRightPinUnlocksAndWrongOnesCountDownToALockout() throws Exception {
        setUpPin("1234");
        CinLockScreenActivity lockScreen = Harness.startLockScreen(new Intent(Intent.ACTION_MAIN));
        final TextView attempts = (TextView) lockScreen.findViewById(R.id.tv_lockscreen_mid_header);
        Harness.typePin(lockScreen, "9999");
        // After one wrong PIN the header must read the formatted count 2, so three attempts are
        // allowed in all.
        Harness.waitFor(() -> attempts.getText().toString().equals(Harness.app().getString(R.string.pin_attempts_left, 2)));
        Harness.typePin(lockScreen, "9999");
        Harness.typePin(lockScreen, "9999");
        Harness.waitFor(() -> dialogText().equals(Harness.app().getString(R.string.passwordFailed3TimesText)));
        // After the third wrong PIN the lockout dialog shows, the keypad is disabled, and the
        // stored attempt counter holds 3.
        assertFalse(lockScreen.findViewById(R.id.bt_one).isEnabled());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(Harness.app()).getInt("currentPassAttempts", 0));
    }

    @Test
    public void aCaptureinLinkOpensTheIdentitiesWithItsCodeAfterTheUnlock() throws Exception {
        setUpPin("1234");
        // The code is URI-encoded so its semicolons, colons and slashes survive inside the
        // capturein: link.
        String code = "CAPINS;1.0;CINTS;Login;CINTE;LBLS;Shop;LBLE;URLS;https://sp.service.example/login;URLE;SIDS;s1;SIDE;";
        CinLockScreenActivity lockScreen = Harness.startLockScreen(
                new Intent(Intent.ACTION_VIEW, Uri.parse("capturein://" + Uri.encode(code))));
        Harness.typePin(lockScreen, "1234");
        Intent identities = Harness.waitForStart(lockScreen, CinIdentities.class);
        // After the unlock the identities screen must receive the decoded code unchanged as
        // qrText.
        assertEquals(code, identities.getStringExtra("qrText"));
        CinIdentities notEnrolled = Robolectric.buildActivity(CinIdentities.class, identities).setup().get();
        // With no identity enrolled for this code, the list must start an overlay of type 3; the
        // default 0 makes a missing extra fail.
        assertEquals(3, Harness.waitForStart(notEnrolled, CinOverlay.class).getIntExtra("ovType", 0));
    }
}
