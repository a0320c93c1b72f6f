/*
 * Builds a lookup from a PIN stage constant to a switch case number from 1 to 5, stored at the
 * slot one below the constant.
 */
package unnamed;

import com.beltefen.capturein.view.fragment.PinInputFragment;

/**
 * Maps each PIN input state to its case number in a switch.
 */
public final class PinStateMap {
    /**
     * One slot per PinStage value, and unwritten slots stay 0, which matches no case.
     */
    public static final int[] stageCases = new int[PinInputFragment.PinStage.values().length];

    static {
        try {
            // A stage constant n writes slot n - 1, so the constants must lie between 1 and the
            // array length. Otherwise an ArrayIndexOutOfBoundsException escapes, since only
            // NoSuchFieldError is caught.
            stageCases[PinInputFragment.PinStage.STAGE_ONE - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            stageCases[PinInputFragment.PinStage.STAGE_TWO - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            stageCases[PinInputFragment.PinStage.STAGE_THREE - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            stageCases[PinInputFragment.PinStage.STAGE_FOUR - 1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            stageCases[PinInputFragment.PinStage.STAGE_FIVE - 1] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
