/*
 * Records the most recently created, started or resumed activity in the owner's currentActivity
 * field, held only weakly.
 */
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

final class ActivityStateTracker extends ActivityLifecycleManager.Callbacks {
   final Fabric owner;

   ActivityStateTracker(Fabric owner) {
      this.owner = owner;
   }

   @Override
   public final void onActivityResumed(Activity activity) {
      // Each of the three callbacks replaces the reference, so the latest lifecycle event wins.
      this.owner.currentActivity = new WeakReference(activity);
   }

   @Override
   public final void onActivityStarted(Activity activity) {
      this.owner.currentActivity = new WeakReference(activity);
   }

   @Override
   public final void onActivityCreated(Activity activity) {
      this.owner.currentActivity = new WeakReference(activity);
   }
}
