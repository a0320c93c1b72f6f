/*
 * Scrolls a ListView by y pixels through the platform scrollListBy, which is available from API
 * 19.
 */
package unnamed;

import android.widget.ListView;

class ListViewCompat {

    static void scrollListBy(ListView listView, int y) {
        listView.scrollListBy(y);
    }

}
