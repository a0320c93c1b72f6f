package unnamed;

import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Common interpolators and their utilities.
 */
public final class Interpolators {

    /**
     * Interpolator for indicating constant movement in motion.
     */
    public static final Interpolator LINEAR = new LinearInterpolator();

    public static final Interpolator EASE_IN = new FastOutLinearInInterpolator();

    public static final Interpolator EASE_OUT = new LinearOutSlowInInterpolator();

    public static final Interpolator EASE_IN_OUT = new FastOutSlowInInterpolator();

    public static final Interpolator DECELERATE = new DecelerateInterpolator();

    Interpolators() { }

    /**
     * Performs a linear interpolation between two float values.
     *
     * @param start The start value.
     * @param end The end value.
     * @param factor The value, from 0 to 1, indicating how far the interpolated value should
     *               be between the start and end values.
     * @return The interpolated value.
     */
    static float lerpFloat(float start, float end, float factor) {
        return start + (end - start) * factor;
    }

    /**
     * Performs a linear interpolation between two int values.
     *
     * @param start The start value.
     * @param end The end value.
     * @param factor The value, from 0 to 1, indicating how far the interpolated value should
     *               be between the start and end values.
     * @return The interpolated value.
     */
    static int lerpInt(int start, int end, float factor) {
        return start + Math.round(factor * (end - start));
    }

    /**
     * No-operation implementation of {@link Animation.AnimationListener}.
     */
    static class AnimationListenerStub implements Animation.AnimationListener {
        public void onAnimationStart(Animation animation) { }
        public void onAnimationEnd(Animation animation) { }
        public void onAnimationRepeat(Animation animation) { }
    }
}
