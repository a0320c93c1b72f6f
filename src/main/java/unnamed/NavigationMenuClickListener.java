/*
 * Connects a NavigationView to menu callbacks: mode changes do nothing, and a selection counts as
 * handled only when NavigationView.ˊ yields a non-null object whose own ˊ method returns true.
 */
package unnamed;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;

public final class NavigationMenuClickListener implements ProgressInfo.Callback {
    final NavigationView navigationView;

    public NavigationMenuClickListener(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public final void onMenuModeChange(ProgressInfo progressInfo) {
    }

    @Override
    public final boolean onMenuItemSelected(ProgressInfo progressInfo, MenuItem menuItem) {
        return NavigationView.ˊ(this.navigationView) != null && NavigationView.ˊ(this.navigationView).ˊ();
    }
}
