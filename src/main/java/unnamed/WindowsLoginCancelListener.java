package unnamed;

import android.view.View;

import com.beltefen.capturein.view.activity.WindowsLoginActivity;

/**
 * Leaves the Windows login.
 */
public final class WindowsLoginCancelListener implements View.OnClickListener {

    /**
     * A click closes only the activity given to create.
     */
    private final WindowsLoginActivity activity;

    /**
     * Private, so instances come only from create.
     */
    private WindowsLoginCancelListener(WindowsLoginActivity activity) {
        this.activity = activity;
    }

    public static WindowsLoginCancelListener create(WindowsLoginActivity activity) {
        return new WindowsLoginCancelListener(activity);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored; closing goes through the activity's static closeActivity.
        WindowsLoginActivity.closeActivity(activity);
    }
}
