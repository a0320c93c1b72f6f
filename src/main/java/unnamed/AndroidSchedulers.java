/*
 * Wraps the main looper's Handler as an Executor, so RxJava work scheduled on it runs on the UI
 * thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * The scheduler of the main (UI) thread.
 */
public final class AndroidSchedulers {

    private AndroidSchedulers() {
    }

    public static Scheduler mainThread() {
        // Each call makes a new Handler and Scheduler, and all of them post to the one main-looper
        // queue.
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Scheduler(rx.schedulers.Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        }));
    }
}
