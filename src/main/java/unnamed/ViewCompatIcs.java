/*
 * Static pass-throughs to View methods for the accessibility live region and for laid-out and
 * attached-to-window state, with the view passed explicitly.
 */
package unnamed;

import android.view.View;

class ViewCompatIcs {
   public static void setAccessibilityLiveRegion(View view, int mode) {
      view.setAccessibilityLiveRegion(mode);
   }

   public static boolean isLaidOut(View view) {
      return view.isLaidOut();
   }

   public static boolean isAttachedToWindow(View view) {
      return view.isAttachedToWindow();
   }
}
