package com.beltefen.capturein;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * What the device does for the app in the tests: runs the services it starts, lets time pass, and serves the
 * stand-in servers.
 */
final class Harness {

    static StandInServer server;

    private Harness() {
    }

    /** Starts the stand-in server once; each test starts with the app's local broadcasts of its own. */
    static synchronized StandInServer server() throws Exception {
        androidkeystore.AndroidKeyStoreProvider.install();
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        if (server == null) {
            server = new StandInServer(new File("stubs/server")).start();
        }
        return server;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the services that the app started, as the device would, and fires its alarms. */
    static void runStartedServices() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm;
        while ((alarm = alarms.peekNextScheduledAlarm()) != null) {
            alarms.fireAlarm(alarm);
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final int[] DIGITS = {R.id.bt_zero, R.id.bt_one, R.id.bt_two, R.id.bt_three, R.id.bt_four,
            R.id.bt_five, R.id.bt_six, R.id.bt_seven, R.id.bt_eight, R.id.bt_nine};

    /** Types a PIN on the PIN pad of the screen and presses its unlock key. */
    static void typePin(Activity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            activity.findViewById(DIGITS[digit - '0']).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.bt_unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher, as the device does, and runs it until its provider-list fetch ended. */
    static CinLockScreenActivity startLockScreen(Intent intent) throws Exception {
        server();
        final CinLockScreenActivity activity = Robolectric.buildActivity(CinLockScreenActivity.class, intent).setup().get();
        runStartedServices();
        waitFor(() -> activity.progressDialog == null || !activity.progressDialog.isShowing());
        return activity;
    }

    /** Waits until the activity starts the given screen, and answers its intent. */
    static Intent waitForStart(final Activity activity, final Class<?> screen) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = nextStartedActivity(activity);
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    static Intent nextStartedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
