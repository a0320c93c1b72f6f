/*
 * Invokes a no-argument method, found by name on the class of the screen's service, with no
 * receiver; then opens the overlay screen with the add screen's overlay type as the ovType extra.
 */
package unnamed;

import android.content.Intent;

import com.beltefen.capturein.CinAddIdentity;
import com.beltefen.capturein.CinOverlay;

/**
 * Shows the explanation overlay of the type that the add screen was opened with.
 */
public final class ShowOvTypeRunnable implements Runnable {

    private final CinAddIdentity activity;

    public ShowOvTypeRunnable(CinAddIdentity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.service.getClass().getMethod("\uff9f").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(activity, CinOverlay.class);
        // NO_HISTORY drops the overlay from the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("ovType", CinAddIdentity.getOvType(activity));
        activity.startActivity(intent);
    }
}
