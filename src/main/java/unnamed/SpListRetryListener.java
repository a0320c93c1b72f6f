/*
 * Dialog button handler that asks the activity to fetch the provider list again; the dialog and
 * the button index are ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinKnoxActivity;

public final class SpListRetryListener implements DialogInterface.OnClickListener {
    final CinKnoxActivity activity;

    SpListRetryListener(CinKnoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CinKnoxActivity.fetchSpListIfNeededFor(this.activity);
    }
}
