/*
 * Click listener that calls the activity's static updateStep with the fixed value 4, whichever
 * view was clicked.
 */
package unnamed;

import android.view.View;

import com.beltefen.capturein.CinAddIdentity;

/**
 * Picks colour 4 for the identity.
 */
public final class FourthButtonListener implements View.OnClickListener {

    private final CinAddIdentity activity;

    public FourthButtonListener(CinAddIdentity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CinAddIdentity.updateStep(activity, 4);
    }
}
