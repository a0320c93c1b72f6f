/*
 * Stand-in for the support library's menu popup that sits at an anchor view: its list popup window and anchor.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;

class AnchoredMenuPopup {
    final ListPopupWindow popupWindow;
    View anchorView;

    AnchoredMenuPopup(Context context, View anchorView) {
        this.popupWindow = new ListPopupWindow(context);
        this.anchorView = anchorView;
        popupWindow.setAnchorView(anchorView);
    }

    boolean isShowing() {
        return popupWindow.isShowing();
    }

    void dismiss() {
        popupWindow.dismiss();
    }
}
