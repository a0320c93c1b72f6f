/*
 * Static helpers that set an AppBarLayout's outline and elevation animation. One reads a state
 * list animator from XML attributes and installs it when the attribute is present. Another builds
 * an animator in code so that elevation follows the enabled, collapsible and collapsed states. A
 * third makes the outline follow the view's bounds. Each call replaces the view's current animator
 * or outline, so if both animator helpers run, the later call decides.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.R;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;

public final class AppBarLayoutHelper {

    AppBarLayoutHelper() {
    }

    public static void setBoundsOutline(AppBarLayout view) {
        view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
    }

    public static void applyStateListAnimator(AppBarLayout view, AttributeSet attrs,
                                              int defStyleAttr) {

        final Context context = view.getContext();
        // The attribute array has one entry, so index 0 below always means stateListAnimator. The
        // theme attribute slot is 0, and this method's defStyleAttr argument goes into the
        // defStyleRes slot, so it is read as a style resource id.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                STATE_LIST_ANIMATOR_ATTRS, 0, defStyleAttr);
        try {
            // When the attribute is absent, the view keeps whatever animator it already had.
            if (a.hasValue(0)) {
                final StateListAnimator stateListAnimator = AnimatorInflater
                        .loadStateListAnimator(context, a.getResourceId(0, 0));
                view.setStateListAnimator(stateListAnimator);
            }
        } finally {
            // Recycling in finally returns the TypedArray even when inflating the animator throws.
            a.recycle();
        }
    }

    public static void setElevationStates(AppBarLayout view, float elevationPx) {
        // StateListAnimator runs the first entry whose spec matches, so order matters. For
        // example, an enabled, collapsible, collapsed view matches the first entry and animates to
        // elevationPx. An enabled view that is not collapsible skips the first two entries and
        // reaches elevationPx through the third.
        final StateListAnimator sla = new StateListAnimator();
        // Collapsed + shown states
        sla.addState(new int[] {android.R.attr.enabled,
                R.attr.state_collapsible, R.attr.state_collapsed}, ObjectAnimator
                .ofFloat(view, "elevation", new float[] {elevationPx}));
        // Collapsible + not collapsed + shown states
        sla.addState(new int[] {android.R.attr.enabled,
                R.attr.state_collapsible, -R.attr.state_collapsed}, ObjectAnimator
                .ofFloat(view, "elevation", new float[] {0f}));
        // Non-collapsible + shown states
        sla.addState(new int[] {android.R.attr.enabled,
                -R.attr.state_collapsible}, ObjectAnimator
                .ofFloat(view, "elevation", new float[] {elevationPx}));
        // An empty spec matches every state, so this entry is the fallback, for example for a
        // disabled view, with elevation 0. It must stay last, or it would hide every entry after
        // it.
        sla.addState(new int[0], ObjectAnimator
                .ofFloat(view, "elevation", new float[] {0f}));
        view.setStateListAnimator(sla);
    }

    /**
     * Position 0 of this single-element array is the index that hasValue and getResourceId use
     * above.
     */
    private final static int[] STATE_LIST_ANIMATOR_ATTRS =
            new int[]{android.R.attr.stateListAnimator
            };
}
