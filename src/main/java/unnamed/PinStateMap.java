package unnamed;

import com.beltefen.capturein.view.fragment.PinInputFragment;

/**
 * Maps each PIN input state to its case number in a switch.
 */
public final class PinStateMap {
    public static final int[] map = new int[PinInputFragment.State.values().length];

    static {
        try {
            map[PinInputFragment.State.PIN_INPUT - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[PinInputFragment.State.NEW_PIN - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[PinInputFragment.State.PIN_CONFIRMATION - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[PinInputFragment.State.PIN_SUCCESS - 1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[PinInputFragment.State.PIN_ERROR - 1] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
