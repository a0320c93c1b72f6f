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
    // Does nothing while the popup is hidden or while the popup window is modal.
    if (popup.isShowing()) {
      if (!popup.popupWindow.isModal()) {
        final View anchorView = popup.anchorView;
        // A missing or hidden anchor dismisses the popup instead of showing it again.
        if (anchorView == null || !anchorView.isShown()) {
          popup.dismiss();
        } else {
          popup.popupWindow.show();
        }
      }
    }
  }
}
