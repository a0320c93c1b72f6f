/*
 * Passes window-inset callbacks for a view to a static AppBarLayout method. It hands that method
 * the stored layout and the insets, and returns whatever that method returns.
 */
package unnamed;

import android.support.design.widget.AppBarLayout;
import android.view.View;

public final class AppBarInsetsListener implements InsetsDispatcher {
    final AppBarLayout layout;

    public AppBarInsetsListener(AppBarLayout appBarLayout) {
        this.layout = appBarLayout;
    }

    @Override
    public final WindowInsetsHolder onApplyWindowInsets(View view, WindowInsetsHolder insets) {
        return AppBarLayout.ˋ(this.layout, insets);
    }
}
