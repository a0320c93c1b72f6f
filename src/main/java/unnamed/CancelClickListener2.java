package unnamed;

import android.view.View;

import com.beltefen.capturein.view.activity.WindowsLoginActivity;

/**
 * Leaves the Windows login.
 */
public final class CancelClickListener2 implements View.OnClickListener {

    private final WindowsLoginActivity activity;

    private CancelClickListener2(WindowsLoginActivity activity) {
        this.activity = activity;
    }

    public static CancelClickListener2 create(WindowsLoginActivity activity) {
        return new CancelClickListener2(activity);
    }

    @Override
    public void onClick(View v) {
        WindowsLoginActivity.closeActivity(activity);
    }
}
