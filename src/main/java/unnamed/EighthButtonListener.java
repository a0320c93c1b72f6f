/*
 * Click listener that calls the activity's static updateStep with the fixed value 8, whichever
 * view was clicked.
 */
package unnamed;

import android.view.View;

import com.beltefen.capturein.CinAddIdentity;

/**
 * Picks colour 8 for the identity.
 */
public final class EighthButtonListener implements View.OnClickListener {

    private final CinAddIdentity activity;

    public EighthButtonListener(CinAddIdentity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CinAddIdentity.updateStep(activity, 8);
    }
}
