/*
 * Runnable that calls a static ViewPager method with the held pager, then calls an instance method
 * on that pager, passing one of its own fields.
 */
package unnamed;

import android.support.v4.view.ViewPager;

public final class PagerRefreshRunnable implements Runnable {
    final ViewPager pager;

    public PagerRefreshRunnable(ViewPager viewPager) {
        this.pager = viewPager;
    }

    @Override
    public final void run() {
        ViewPager.ॱ(this.pager);
        this.pager.ॱ(this.pager.ˎ);
    }
}
