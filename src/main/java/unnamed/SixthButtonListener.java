/*
 * Each click passes 6 to CinAddIdentity.updateStep for the stored screen; like the second button's
 * handler, it ignores which view was clicked.
 */
package unnamed;

import android.view.View;

import com.beltefen.capturein.CinAddIdentity;

/**
 * Picks colour 6 for the identity.
 */
public final class SixthButtonListener implements View.OnClickListener {

    private final CinAddIdentity activity;

    public SixthButtonListener(CinAddIdentity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CinAddIdentity.updateStep(activity, 6);
    }
}
