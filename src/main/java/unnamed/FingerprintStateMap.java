/*
 * Builds a lookup that turns a fingerprint stage into a case number for a switch, with the array
 * indexed by the stage's ordinal and holding 1 to 5 for the five listed stages.
 */
package unnamed;

import com.beltefen.capturein.view.fragment.FingerprintAuthenticationFragment;

/**
 * Maps each fingerprint state to its case number in a switch.
 */
public final class FingerprintStateMap {
    /**
     * Sized to the number of stages, so every ordinal has a slot. Any stage not listed below keeps
     * 0, which matches no case. For example, the slot at FINGERPRINT_SUCCESS's ordinal holds 4.
     */
    public static final int[] $SwitchMap$com$beltefen$capturein$view$fragment$FingerprintAuthenticationFragment$State = new int[FingerprintAuthenticationFragment.FingerprintStage.values().length];

    static {
        // Each assignment has its own try, so a stage missing at run time (NoSuchFieldError) only
        // leaves its own slot at 0 and the remaining slots are still filled.
        try {
            $SwitchMap$com$beltefen$capturein$view$fragment$FingerprintAuthenticationFragment$State[FingerprintAuthenticationFragment.FingerprintStage.FINGERPRINT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$beltefen$capturein$view$fragment$FingerprintAuthenticationFragment$State[FingerprintAuthenticationFragment.FingerprintStage.NEW_FINGERPRINT_ENROLLED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$beltefen$capturein$view$fragment$FingerprintAuthenticationFragment$State[FingerprintAuthenticationFragment.FingerprintStage.FINGERPRINT_CONDITIONING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$beltefen$capturein$view$fragment$FingerprintAuthenticationFragment$State[FingerprintAuthenticationFragment.FingerprintStage.FINGERPRINT_SUCCESS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$beltefen$capturein$view$fragment$FingerprintAuthenticationFragment$State[FingerprintAuthenticationFragment.FingerprintStage.FINGERPRINT_ERROR_TOOMANY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
