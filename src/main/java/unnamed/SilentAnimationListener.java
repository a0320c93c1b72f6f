package unnamed;

import android.view.animation.Animation;

/**
 * Holds a panel while ignoring every animation callback. End is overridden empty, and the other
 * callbacks come from the no-op stub.
 */
final class SilentAnimationListener extends Interpolators.AnimationListenerStub {
    final AnimatedView panel;
    final AnimationHost.AnimationCallback callback = null;
    SilentAnimationListener(AnimatedView panel) {
        this.panel = panel;
    }
    @Override public final void onAnimationEnd(Animation animation) {
    }
}
