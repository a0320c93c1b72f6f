/*
 * Stand-in for the crash-reporting SDK's kit host (a reporting service that cannot be had here): only the state that
 * the SDK's copied pieces in unnamed read and set.
 */
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class Fabric {
   final AtomicBoolean initialized = new AtomicBoolean(false);
   Callback initializationFuture = Callback.NONE;
   WeakReference<Activity> currentActivity;
}
