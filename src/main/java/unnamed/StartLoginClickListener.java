/*
 * Built only through create, which binds the login screen; each click calls
 * WindowsLoginActivity.startConnection on it, so every click makes a new call.
 */
package unnamed;

import android.view.View;

import com.beltefen.capturein.view.activity.WindowsLoginActivity;

/**
 * Starts the login to the PC.
 */
public final class StartLoginClickListener implements View.OnClickListener {

    private final WindowsLoginActivity activity;

    private StartLoginClickListener(WindowsLoginActivity activity) {
        this.activity = activity;
    }

    public static StartLoginClickListener create(WindowsLoginActivity activity) {
        return new StartLoginClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        WindowsLoginActivity.startConnection(activity);
    }
}
