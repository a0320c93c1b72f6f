/*
 * Stand-in for the progress ring's cycle listener: each new cycle starts where the last one ended, in the next
 * colour.
 */
package unnamed;

import android.view.animation.Animation;

class RingAnimationListener implements Animation.AnimationListener {
    private final CircularProgressDrawable drawable;
    private final CircularProgressDrawable.RingState ring;

    RingAnimationListener(CircularProgressDrawable drawable, CircularProgressDrawable.RingState ring) {
        this.drawable = drawable;
        this.ring = ring;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        ring.previousStartTrim = ring.endTrim;
        ring.previousEndTrim = ring.endTrim;
        ring.previousRotation = ring.rotation;
        ring.colorIndex = (ring.colorIndex + 1) % ring.colorSet.length;
        ring.currentColor = ring.colorSet[ring.colorIndex];
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
