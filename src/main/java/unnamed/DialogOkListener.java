package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.view.activity.WindowsLoginActivity;

/**
 * OK on the login result: the Windows login ends and the scanner opens again.
 */
public final class DialogOkListener implements DialogInterface.OnClickListener {

    private final WindowsLoginActivity activity;

    private DialogOkListener(WindowsLoginActivity activity) {
        this.activity = activity;
    }

    public static DialogOkListener create(WindowsLoginActivity activity) {
        return new DialogOkListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WindowsLoginActivity.openQrScanner(activity);
        WindowsLoginActivity.closeActivity(activity);
    }
}
