/*
 * Scroller for a drop-down list. Scrolling by an amount goes to ListViewCompat2.setScrollPosition,
 * and canScrollBy judges from the laid-out child views whether the list can still move in a given
 * direction.
 */
package unnamed;

import android.support.v7.widget.DropDownListView;
import android.widget.ListView;

public final class DropDownListScroller extends ListViewScroller {
    private final ListView listView;

    public DropDownListScroller(DropDownListView listView) {
        super(listView);
        this.listView = listView;
    }

    @Override
    public final void scrollListBy(int amount) {
        ListViewCompat2.setScrollPosition(listView, amount);
    }

    @Override
    public final boolean canScrollBy(int direction) {
        final ListView listView = this.listView;
        final int count;
        if ((count = listView.getCount()) == 0) {
            return false;
        }
        final int childCount = listView.getChildCount();
        final int firstVisiblePosition;
        // For a positive direction this returns false once the last item is shown and fits inside
        // the height; for example, count 10, first 6 and 4 children give an end of 10. A direction
        // of 0 always returns false. For a negative direction it returns false when item 0 is
        // shown with its top at or below 0.
        final int endPosition = (firstVisiblePosition = listView.getFirstVisiblePosition()) + childCount;
        if (direction > 0) {
            if (endPosition >= count && listView.getChildAt(childCount - 1).getBottom() <= listView.getHeight()) {
                return false;
            }
        } else if (direction >= 0 || (firstVisiblePosition <= 0 && listView.getChildAt(0).getTop() >= 0)) {
            return false;
        }
        return true;
    }
}
