/*
 * Whatever dialog or button calls it, it only finishes the Knox activity held since construction.
 * The dialog itself is not dismissed here.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinKnoxActivity;

/**
 * The database error is ignored: the screen closes.
 */
public final class NegativeClickListener implements DialogInterface.OnClickListener {

    private final CinKnoxActivity activity;

    NegativeClickListener(CinKnoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
