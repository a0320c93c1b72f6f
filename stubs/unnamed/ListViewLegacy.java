/*
 * Stand-in for the support library's list scroll before API 19: the first visible row moves up by delta.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;

final class ListViewLegacy {
    static void scrollListBy(ListView view, int delta) {
        int first = view.getFirstVisiblePosition();
        View firstView = view.getChildAt(0);
        if (first != ListView.INVALID_POSITION && firstView != null) {
            view.setSelectionFromTop(first, firstView.getTop() - delta);
        }
    }
}
