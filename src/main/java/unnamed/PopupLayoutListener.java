package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

final class PopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final AnchoredMenuPopup popup;

  PopupLayoutListener(AnchoredMenuPopup popup) {
    this.popup = popup;
  }

  @Override
  public final void onGlobalLayout() {
    // Does nothing while the popup is hidden or while popupWindow.ˏ() returns true.
    if (popup.isShowing()) {
      if (!popup.popupWindow.ˏ()) {
        final View anchorView = popup.anchorView;
        // A missing or hidden anchor dismisses the popup instead of calling ˊ().
        if (anchorView == null || !anchorView.isShown()) {
          popup.dismiss();
        } else {
          popup.popupWindow.ˊ();
        }
      }
    }
  }
}
