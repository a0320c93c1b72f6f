/*
 * Click listener that calls the activity's static updateStep with the fixed value 1, whichever
 * view was clicked.
 */
package unnamed;

import android.view.View;

import com.beltefen.capturein.CinAddIdentity;

/**
 * Picks colour 1 for the identity.
 */
public final class FirstButtonListener implements View.OnClickListener {

    private final CinAddIdentity activity;

    public FirstButtonListener(CinAddIdentity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CinAddIdentity.updateStep(activity, 1);
    }
}
