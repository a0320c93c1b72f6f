/*
 * Stand-in for the Crashlytics crash-reporting SDK (a reporting service that cannot be had here): it accepts what
 * the app reports and writes it to the log.
 */
package com.crashlytics.android;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Crashlytics {

    private static final Logger LOG = LoggerFactory.getLogger(Crashlytics.class);

    public static void log(String message) {
        LOG.info(message);
    }

    public static void logException(Throwable throwable) {
        LOG.error("reported exception", throwable);
    }
}
