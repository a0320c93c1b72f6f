/*
 * Lets a ClickOwner change the top system-window inset before insets reach a view. The top inset
 * goes to updateTopInset, and a different return value rebuilds the insets with that top and the
 * other three sides unchanged.
 */
package unnamed;

import android.view.View;

class ViewInsetsListener implements InsetsDispatcher {
    final ClickOwner insetsHandler;

    ViewInsetsListener(ClickOwner mSelectionListener) {
        insetsHandler = mSelectionListener;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int topInset = insets.getSystemWindowInsetTop();
        int mySetting = insetsHandler.updateTopInset(topInset);
        // Equal values keep the original insets object. Example: a top of 63 with a returned 0
        // replaces only the top with 0.
        if (topInset != mySetting) {
            insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), mySetting, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }

        return ViewUtils.applyWindowInsets(v, insets);
    }
}
