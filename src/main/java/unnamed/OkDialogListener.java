package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinAddIdentity;

/**
 * OK on the name warning: the name can be changed and saved again.
 */
public final class OkDialogListener implements DialogInterface.OnClickListener {

    private final CinAddIdentity activity;

    public OkDialogListener(CinAddIdentity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CinAddIdentity.allowSave(activity);
    }
}
