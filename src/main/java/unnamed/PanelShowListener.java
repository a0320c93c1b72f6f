package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Passes 0 and a fixed false to the panel container's setVisibility when the animation starts, and
 * does nothing when it ends.
 */
final class PanelShowListener extends AnimatorListenerAdapter {
    final AnimatedPanel panel;
    /**
     * Always false, and callback is likewise always null.
     */
    final boolean visibleAtStart = false;
    final AnimationHost.AnimationCallback callback = null;
    PanelShowListener(AnimatedPanel panel) {
        this.panel = panel;
    }
    @Override public final void onAnimationStart(Animator animator) {
        panel.container.setVisibility(0, visibleAtStart);
    }
    @Override public final void onAnimationEnd(Animator animator) {
    }
}
