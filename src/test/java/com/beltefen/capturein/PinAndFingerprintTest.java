/*
 * Drives the PIN, fingerprint, Knox and connectivity flows through Robolectric. The PIN and
 * fingerprint tests first store a PIN with LockScreenTest.setUpPin, then type digits with
 * Harness.typePin and poll with Harness.waitFor or waitForStart until a dialog, a finish or the
 * start of CinIdentities shows the outcome. The fingerprint case sets the shadow system services
 * so the lock screen offers fingerprint unlock, and the connectivity case listens on the local
 * broadcast manager for what the receiver forwards.
 */
package com.beltefen.capturein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.beltefen.capturein.receivers.NetworkConnectivityChangedReceiver;
import com.beltefen.capturein.view.activity.ChangePinActivity;
import com.beltefen.capturein.view.fragment.FingerprintAuthenticationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Changing the PIN, fingerprint unlock, the Knox launcher and the connectivity receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PinAndFingerprintTest {

    @Test
    public void changingThePinRefusesAWrongCurrentPinAndTakesARightOne() throws Exception {
        LockScreenTest.setUpPin("1234");
        final ChangePinActivity changePin = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
        // A wrong current PIN; the two entries after it are the new PIN and its repeat, and the
        // outcome is the wrong-key dialog.
        Harness.typePin(changePin, "0000");
        Harness.typePin(changePin, "5678");
        Harness.typePin(changePin, "5678");
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString().equals(changePin.getString(R.string.current_pin_wrong_key_0)));

        // Fingerprint data tied to the old PIN is planted here so the change can be seen to clear
        // it.
        SharedPreferences fingerprint = Harness.app().getSharedPreferences("cin_fingerprint_prefs", 0);
        fingerprint.edit().putString("cin_fingerprint_crypted_pin", "old").putString("cin_fingerprint_cipher_iv", "iv").commit();
        final ChangePinActivity again = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
        Harness.typePin(again, "1234");
        Harness.typePin(again, "5678");
        Harness.typePin(again, "5678");
        // Finishing is the sign that the right current PIN was taken and the change was saved.
        Harness.waitFor(again::isFinishing);
        assertTrue(fingerprint.getAll().isEmpty());

        // Only the new PIN is typed, so reaching CinIdentities proves the change took effect.
        CinLockScreenActivity lockScreen = Harness.startLockScreen(new Intent(Intent.ACTION_MAIN));
        Harness.typePin(lockScreen, "5678");
        Harness.waitForStart(lockScreen, CinIdentities.class);
    }

    @Test
    public void aFingerprintSetUpWithThePinUnlocksLater() throws Exception {
        LockScreenTest.setUpPin("1234");
        // Permission, detected hardware, one enrolled finger and a secure keyguard are all set
        // before the lock screen starts.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        FingerprintManager fingerprints = (FingerprintManager) Harness.app().getSystemService(Context.FINGERPRINT_SERVICE);
        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).setIsHardwareDetected(true);
        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).setDefaultFingerprints(1);
        shadowOf((KeyguardManager) Harness.app().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);

        CinLockScreenActivity setUp = Harness.startLockScreen(new Intent(Intent.ACTION_MAIN));
        assertTrue(setUp.mFragment.isAdded());
        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).authenticationSucceeds();
        Harness.typePin(setUp, "1234");
        Harness.waitForStart(setUp, CinIdentities.class);

        CinLockScreenActivity unlock = Harness.startLockScreen(new Intent(Intent.ACTION_MAIN));
        // The stage is set by hand; the stop-using button must be enabled in it.
        unlock.mFragment.onStageChanged(FingerprintAuthenticationFragment.FingerprintStage.FINGERPRINT_CONDITIONING);
        assertTrue(unlock.mFragment.getDialog().findViewById(R.id.bt_fingerprint_stop_using).isEnabled());
        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).authenticationSucceeds();
        // No PIN is typed, so only the fingerprint can open CinIdentities.
        Harness.waitForStart(unlock, CinIdentities.class);
    }

    @Test
    public void theKnoxLauncherOpensTheDatabaseWithoutAPin() throws Exception {
        // Starts the Harness server before the Knox activity and its services run.
        Harness.server();
        final CinKnoxActivity knox = Robolectric.buildActivity(CinKnoxActivity.class).setup().get();
        Harness.runStartedServices();
        Harness.waitForStart(knox, CinIdentities.class);
    }

    @Test
    public void aConnectivityChangeTellsTheScreens() throws Exception {
        final List<String> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(Harness.app()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getAction());
            }
        }, new android.content.IntentFilter("connectionOnline"));
        // The receiver is called directly with the system action; the test sees only what it
        // rebroadcasts locally.
        new NetworkConnectivityChangedReceiver().onReceive(Harness.app(), new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Harness.waitFor(() -> !told.isEmpty());
        assertEquals("connectionOnline", told.get(0));
    }
}
