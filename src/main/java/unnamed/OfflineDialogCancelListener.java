package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinKnoxActivity;

/**
 * The error dialog was closed without a retry: the screen closes.
 */
public final class OfflineDialogCancelListener implements DialogInterface.OnCancelListener {

    private final CinKnoxActivity activity;

    public OfflineDialogCancelListener(CinKnoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
