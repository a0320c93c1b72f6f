/*
 * Starts an AsyncTask through AsyncTaskExecutor on API 11 and later, or through AsyncTask.execute
 * on older releases, and returns the same task.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Build;

public final class AsyncTaskCompat {
   public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeAsync(AsyncTask<Params, Progress, Result> task, Params... params) {
      // A null task is rejected up front with IllegalArgumentException.
      if(task == null) {
         throw new IllegalArgumentException("task can not be null");
      } else {
         if(Build.VERSION.SDK_INT >= 11) {
            AsyncTaskExecutor.execute(task, params);
         } else {
            task.execute(params);
         }

         return task;
      }
   }

   private AsyncTaskCompat() {
      super();
   }
}
