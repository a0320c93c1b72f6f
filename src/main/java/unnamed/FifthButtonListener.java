/*
 * Click listener that calls the activity's static updateStep with the fixed value 5, whichever
 * view was clicked.
 */
package unnamed;

import android.view.View;

import com.beltefen.capturein.CinAddIdentity;

/**
 * Picks colour 5 for the identity.
 */
public final class FifthButtonListener implements View.OnClickListener {

    private final CinAddIdentity activity;

    public FifthButtonListener(CinAddIdentity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CinAddIdentity.updateStep(activity, 5);
    }
}
