/*
 * Runnable that, when run, shows the overlay of the given CinIdentities, always with the mode
 * value 3 set in the constructor.
 */
package unnamed;

import com.beltefen.capturein.CinIdentities;

public final class LaunchOverlayTask implements Runnable {
    private final CinIdentities identities;
    private final int mode;

    public LaunchOverlayTask(CinIdentities id) {
        identities = id;
        mode = 3;
    }

    @Override
    public final void run() {
        CinIdentities.showOverlay(identities, mode);
    }
}
