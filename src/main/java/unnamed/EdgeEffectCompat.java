/*
 * Forwards to the platform EdgeEffect while callers hold it as an Object; each method casts its
 * first argument and calls the EdgeEffect method of the same name.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

class EdgeEffectCompat {
   public static Object newEdgeEffect(Context context) {
      return new EdgeEffect(context);
   }

   public static void setSize2(Object edgeEffect, int width, int height) {
      ((EdgeEffect)edgeEffect).setSize(width, height);
   }

   public static boolean isFinished2(Object edgeEffect) {
      return ((EdgeEffect)edgeEffect).isFinished();
   }

   public static void finish2(Object edgeEffect) {
      ((EdgeEffect)edgeEffect).finish();
   }

   /**
    * Returns true whatever state the effect is in after the pull.
    */
   public static boolean onPull2(Object edgeEffect, float deltaDistance) {
      ((EdgeEffect)edgeEffect).onPull(deltaDistance);
      return true;
   }

   /**
    * Returns whether the effect has finished after release, so a caller can tell if the glow is
    * already gone.
    */
   public static boolean onRelease(Object edgeEffect) {
      EdgeEffect eo = (EdgeEffect)edgeEffect;
      eo.onRelease();
      return eo.isFinished();
   }

   public static boolean onAbsorb2(Object edgeEffect, int velocity) {
      ((EdgeEffect)edgeEffect).onAbsorb(velocity);
      return true;
   }

   /**
    * Passes on EdgeEffect.draw's result, which is true while the effect needs further frames.
    */
   public static boolean draw2(Object edgeEffect, Canvas canvas) {
      return ((EdgeEffect)edgeEffect).draw(canvas);
   }
}
