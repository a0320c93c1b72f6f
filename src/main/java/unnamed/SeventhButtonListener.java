/*
 * Like the second and sixth button handlers, passes a fixed number to updateStep; it keeps its
 * screen in a package-visible field and ignores the clicked view.
 */
package unnamed;

import android.view.View;

import com.beltefen.capturein.CinAddIdentity;

/**
 * On click, moves the enrollment screen to step 7 through CinAddIdentity.updateStep.
 */
public final class SeventhButtonListener implements View.OnClickListener {
    
    final CinAddIdentity identity;

    public SeventhButtonListener(final CinAddIdentity certificateEnrollment) {
        super();
        identity = certificateEnrollment;
    }

    @Override
    public void onClick(final View v) {
        CinAddIdentity.updateStep(identity, 7);
    }
}
