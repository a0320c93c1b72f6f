/*
 * Runnable that shows its ListPopupWindow again, but only while the popup's list view exists and
 * is attached to a window, meaning its window token is non-null.
 */
package unnamed;

import android.support.v7.widget.ListPopupWindow;
import android.view.View;

public final class PopupRepositioner implements Runnable {
  final ListPopupWindow popupWindow;

  public PopupRepositioner(ListPopupWindow popup) {
    popupWindow = popup;
  }

  @Override
  public final void run() {
    final View view = popupWindow.getListView();
    if (null != view && view.getWindowToken() != null) {
      popupWindow.show();
    }
  }
}
