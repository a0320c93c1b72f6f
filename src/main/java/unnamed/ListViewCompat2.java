/*
 * Static helper that scrolls a ListView by a delta, choosing ListViewKitKat on API 19 and above
 * and ListViewLegacy below; it can't be instantiated.
 */
package unnamed;

import android.os.Build;
import android.widget.ListView;

public final class ListViewCompat2 {
  public static void setScrollPosition(ListView view, int delta) {
    if (Build.VERSION.SDK_INT >= 19) {
      ListViewKitKat.scrollListBy(view, delta);
    } else {
      ListViewLegacy.scrollListBy(view, delta);
    }
  }

  private ListViewCompat2() {
  }
}
