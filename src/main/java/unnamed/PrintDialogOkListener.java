/*
 * Closes the dialog it belongs to and does nothing else, whatever button index arrives; no
 * preference or screen state changes.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinMrRecordActivity;

/**
 * Closes the print dialog.
 */
public final class PrintDialogOkListener implements DialogInterface.OnClickListener {

    private final CinMrRecordActivity activity;

    public PrintDialogOkListener(CinMrRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
