/*
 * Each click passes 2 to CinAddIdentity.updateStep for the stored screen; the clicked view is
 * ignored, so any view may share this listener.
 */
package unnamed;

import android.view.View;

import com.beltefen.capturein.CinAddIdentity;

/**
 * Picks colour 2 for the identity.
 */
public final class SecondButtonListener implements View.OnClickListener {

    private final CinAddIdentity activity;

    public SecondButtonListener(CinAddIdentity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CinAddIdentity.updateStep(activity, 2);
    }
}
