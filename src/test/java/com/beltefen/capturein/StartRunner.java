package com.beltefen.capturein;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: in Robolectric, with the key store stand-in installed and the stand-in server running, the Application
 * from the manifest is created, the manifest's launcher activity is started, and the texts that its screen shows are
 * printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    public void start() throws Exception {
        Harness.server();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String launcher = launch.getComponent().getClassName();
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(launcher).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("START: the launcher activity " + launcher + " is missing (" + e.getMessage() + ")");
            return;
        }
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        Harness.runStartedServices();
        Harness.waitFor(() -> !(activity instanceof CinLockScreenActivity) || ((CinLockScreenActivity) activity).progressDialog == null
                || !((CinLockScreenActivity) activity).progressDialog.isShowing());
        System.out.println("START: " + launcher + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
