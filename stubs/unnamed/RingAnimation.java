/*
 * Stand-in for the progress ring's animation step: over one cycle the arc's end, then its start, move on, the
 * ring turns a little and its colour blends toward the next one.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class RingAnimation extends Animation {
    private final CircularProgressDrawable drawable;
    private final CircularProgressDrawable.RingState ring;

    RingAnimation(CircularProgressDrawable drawable, CircularProgressDrawable.RingState ring) {
        this.drawable = drawable;
        this.ring = ring;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        CircularProgressDrawable.interpolateColors(interpolatedTime, ring);
        ring.endTrim = ring.previousEndTrim + 0.8f * Math.min(1f, interpolatedTime * 2f);
        ring.startTrim = ring.previousStartTrim + 0.8f * Math.max(0f, interpolatedTime * 2f - 1f);
        ring.rotation = ring.previousRotation + 0.25f * interpolatedTime;
        drawable.invalidateSelf();
    }
}
