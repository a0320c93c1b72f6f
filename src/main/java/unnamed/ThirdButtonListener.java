/*
 * Click listener that moves the given CinAddIdentity to step 3 through its static updateStep,
 * whichever view was clicked.
 */
package unnamed;

import android.view.View;

import com.beltefen.capturein.CinAddIdentity;

public final class ThirdButtonListener implements View.OnClickListener {
    
    final CinAddIdentity identity;

    public ThirdButtonListener(final CinAddIdentity certificateEnrollment) {
        super();
        identity = certificateEnrollment;
    }

    @Override
    public void onClick(final View v) {
        CinAddIdentity.updateStep(identity, 3);
    }
}
