/*
 * Stand-in for the crash-reporting SDK's start-up (Fabric.with, renamed): it accepts the kits that the app starts
 * and writes them to the log.
 */
package unnamed;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CrashReporting {

    private static final Logger LOG = LoggerFactory.getLogger(CrashReporting.class);

    private CrashReporting() {
    }

    public static void start(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            LOG.info("crash reporting started for {}: {}", context.getPackageName(), kit.getClass().getSimpleName());
        }
    }
}
