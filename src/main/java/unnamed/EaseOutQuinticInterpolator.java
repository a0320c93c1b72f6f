/*
 * Eases out as 1 + (t−1)^5, so 0 maps to 0, 1 maps to 1, and 0.5 maps to 0.96875.
 */
package unnamed;

import android.view.animation.Interpolator;

public final class EaseOutQuinticInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        float f = input - 1.0F;
        return 1.0F + f * f * f * f * f;
    }
}
