package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Tracks whether a panel is animating and sets its container's final state. Start sets the
 * animating flag and passes 0 to setVisibility. End clears the flag and passes 8, unless the run
 * was cancelled.
 */
final class PanelVisibilityListener extends AnimatorListenerAdapter {
    final AnimatedPanel panel;
    final boolean visibleAtStart = false;
    final AnimationHost.AnimationCallback callback = null;
    private boolean cancelled;
    PanelVisibilityListener(AnimatedPanel panel) {
        this.panel = panel;
    }
    @Override public final void onAnimationStart(Animator animator) {
        ((AnimatedPanel) panel).animating = true;
        // Reset on every start, so a cancel from an earlier run of this listener does not suppress
        // this run's final state.
        cancelled = false;
        panel.container.setVisibility(0, visibleAtStart);
    }
    @Override public final void onAnimationCancel(Animator animator) {
        ((AnimatedPanel) panel).animating = false;
        // Animator calls onAnimationEnd after onAnimationCancel, so this flag stops the end
        // handler from applying 8 to a cancelled run.
        cancelled = true;
    }
    @Override public final void onAnimationEnd(Animator animator) {
        ((AnimatedPanel) panel).animating = false;
        if (!(cancelled)) {
            panel.container.setVisibility(8, visibleAtStart);
        }
    }
}
