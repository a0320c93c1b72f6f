/*
 * Stand-in for the support library's list scroll on API 19 and later: the platform scrolls the list.
 */
package unnamed;

import android.widget.ListView;

final class ListViewKitKat {
    static void scrollListBy(ListView view, int delta) {
        view.scrollListBy(delta);
    }
}
