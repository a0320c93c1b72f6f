/*
 * Base activity that keeps its screen open only while a reflectively loaded service allows it. On
 * resume it first checks a static active flag, then gets the service from a static factory given
 * the application context and asks that object whether it is ready, finishing the activity if
 * either check fails. On pause it asks a static method whether closing was requested and finishes
 * when it returns true. Each reflective call gets its class name from decryptString and surfaces
 * the invoked method's own exception through sneakyThrow.
 */
package com.beltefen.capturein;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ReflectiveLoader;

public class ActivityBase extends AppCompatActivity {

    public static final Logger log = LoggerFactory.getLogger(ActivityBase.class);

    /**
     * Replaced on each successful active check in onResume by the factory's result. It is null
     * before the first resume, and it is null again whenever the factory returns null.
     */
    public Object service = null;

    /**
     * Table read by decryptString: after the first char, each table byte it reads is subtracted
     * from the running char value.
     */
    private static final byte[] cipherBytes = { 15, -3, -83, 10 };

    private static int cipherSeed = 135;

    // Decodes a string from cipherBytes; the result names the class used for reflective calls.
    private static String decryptString(final short i, final short offset, final byte param) {
        int index = offset + 4;
        // Output length is 1 - 2*i, so i must be zero or negative for the array size to be valid.
        final char[] decryptedChars = new char[1 - i * 2];
        int x = param * 2 + 5568;
        int j = -1;
        final int n = decryptedChars.length - 1;
        if (ActivityBase.cipherBytes == null) {
            x = n + -x;
        }
        // Writes the current value and stops after filling the last slot, so char k equals the
        // start value minus the sum of the k bytes read before it. The first byte read is
        // cipherBytes[offset + 5].
        while (true) {
            ++j;
            decryptedChars[j] = (char)x;
            if (j == n) {
                break;
            }
            index++;
            x += -ActivityBase.cipherBytes[index];
        }
        return new String(decryptedChars);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The active check comes first, so the service factory is not called when the app is
        // inactive.
        if (!isAppActive()) {
            ActivityBase.log.warn("application is not active");
            this.finish();
            return;
        }
        try {
            // The factory is a static method, so invoke gets a null receiver.
            this.service = ReflectiveLoader.forName(decryptString((short)0, (short)-1, (byte)0)).getMethod("\u02ca", Context.class).invoke(null, this.getApplicationContext());
        }
        catch (Throwable t) {
            // getCause unwraps the reflective wrapper, so the invoked method's own exception
            // propagates. sneakyThrow never returns, and the throw keyword is only there for the
            // compiler.
            throw sneakyThrow(t.getCause());
        }
        boolean ready;
        // ready ends true only when a service was returned and its readiness call returned true.
        if (this.service != null) {
            try {
                ready = (boolean)ReflectiveLoader.forName(decryptString((short)0, (short)-1, (byte)0)).getMethod("\u02ca").invoke(this.service);
            }
            catch (Throwable t2) {
                throw sneakyThrow(t2.getCause());
            }
        }
        else {
            ready = false;
        }
        if (!ready) {
            ActivityBase.log.warn("database not ready - finishing");
            this.finish();
            return;
        }
        // On success the activity stays open with service holding a ready object.
        ActivityBase.log.debug("database already opened");
    }

    @Override
    public void onPause() {
        super.onPause();
        boolean closeRequested;
        try {
            // Static, no-argument call made on every pause; a true result finishes the activity
            // even if onResume succeeded.
            closeRequested = (boolean)ReflectiveLoader.forName(decryptString((short)0, (short)-1, (byte)0)).getMethod("\u02cb").invoke(null);
        }
        catch (Throwable t) {
            throw sneakyThrow(t.getCause());
        }
        if (closeRequested) {
            ActivityBase.log.warn("closing on request");
            this.finish();
        }
    }

    /**
     * Synchronized on ActivityBase.class, so concurrent callers run this check one at a time. A
     * false result is logged here before returning.
     */
    private static synchronized boolean isAppActive() {
        try {
            if ((boolean)ReflectiveLoader.forName(decryptString((short)0, (short)-1, (byte)0)).getMethod("\u02cf").invoke(null)) {
                return true;
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t.getCause());
        }
        ActivityBase.log.warn("application is not active");
        return false;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
