/*
 * Only dismisses the dialog it belongs to, whichever button index arrives; no preference or screen
 * state changes, unlike the neutral button's handler.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinMrRecordActivity;

/**
 * Closes the print dialog.
 */
public final class PositiveButtonListener implements DialogInterface.OnClickListener {

    private final CinMrRecordActivity activity;

    public PositiveButtonListener(CinMrRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
