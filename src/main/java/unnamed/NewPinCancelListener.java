/*
 * Finishes the PIN change screen whichever dialog button is pressed, because the button index is
 * never checked.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.view.activity.ChangePinActivity;

/**
 * OK on the PIN error: the PIN change ends.
 */
public final class NewPinCancelListener implements DialogInterface.OnClickListener {

    private final ChangePinActivity activity;

    public NewPinCancelListener(ChangePinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
