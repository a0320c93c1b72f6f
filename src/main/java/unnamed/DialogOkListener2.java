package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinKnoxActivity;

/**
 * Retry button of the receiver's database error dialog. Pressing it calls fetchSpListFor again.
 */
public final class DialogOkListener2 implements DialogInterface.OnClickListener {
    final CinKnoxActivity activity;

    DialogOkListener2(CinKnoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CinKnoxActivity.fetchSpListIfNeededFor(this.activity);
    }
}
