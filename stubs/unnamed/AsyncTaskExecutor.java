/*
 * Stand-in for the support library's parallel task start (API 11 and later): the task runs on the thread pool.
 */
package unnamed;

import android.os.AsyncTask;

final class AsyncTaskExecutor {
    static <Params, Progress, Result> void execute(AsyncTask<Params, Progress, Result> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
