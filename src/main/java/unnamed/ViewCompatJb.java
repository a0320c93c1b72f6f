/*
 * Static pass-throughs to View methods for layer paint, layout direction, relative (start/end)
 * padding and window system UI visibility; each takes the view as its first argument and returns
 * the platform value unchanged.
 */
package unnamed;

import android.graphics.Paint;
import android.view.View;

class ViewCompatJb {
   public static void setLayerPaint(View view, Paint paint) {
      view.setLayerPaint(paint);
   }

   public static int getLayoutDirection(View view) {
      return view.getLayoutDirection();
   }

   public static int getPaddingStart(View view) {
      return view.getPaddingStart();
   }

   public static int getPaddingEnd(View view) {
      return view.getPaddingEnd();
   }

   /**
    * start and end follow the layout direction: in a right-to-left layout, start is the right
    * edge.
    */
   public static void setPaddingRelative(View view, int start, int top, int end, int bottom) {
      view.setPaddingRelative(start, top, end, bottom);
   }

   public static int getWindowSystemUiVisibility(View view) {
      return view.getWindowSystemUiVisibility();
   }

   public static boolean isPaddingRelative(View view) {
      return view.isPaddingRelative();
   }
}
