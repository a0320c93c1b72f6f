/*
 * Stand-in for the crash-reporting SDK's activity tracking: the callbacks that its copied tracker overrides.
 */
package unnamed;

import android.app.Activity;

public class ActivityLifecycleManager {
   public abstract static class Callbacks {
      public void onActivityCreated(Activity activity) {
      }

      public void onActivityStarted(Activity activity) {
      }

      public void onActivityResumed(Activity activity) {
      }
   }
}
