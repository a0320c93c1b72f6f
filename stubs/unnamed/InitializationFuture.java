/*
 * Stand-in for the crash-reporting SDK's kit start-up task: running it runs the kit's work in the background.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

class InitializationFuture<Result> extends FutureTask<Result> {
   InitializationFuture(final Kit<Result> kit) {
      super(new Callable<Result>() {
         @Override
         public Result call() {
            return kit.doInBackground();
         }
      });
   }
}
