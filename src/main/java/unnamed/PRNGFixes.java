/*
 * Runs only on API 16 to 18, where it feeds 1024 bytes from /dev/urandom into the platform's
 * native crypto through reflection and then asks it to load 1024 more from that file; any failure
 * reaches the caller as a SecurityException.
 */
package unnamed;

import android.os.Build;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Fixes the seeding of the OpenSSL PRNG on Android 4.1 to 4.3 (API 16 to 18): it is seeded from /dev/urandom.
 * Other versions need no fix.
 */
public final class PRNGFixes {

    private PRNGFixes() {
    }

    public static void apply() {
        if (Build.VERSION.SDK_INT < 16 || Build.VERSION.SDK_INT > 18) {
            return;
        }
        try {
            byte[] seed = new byte[1024];
            DataInputStream in = new DataInputStream(new FileInputStream("/dev/urandom"));
            try {
                // readFully throws EOFException if fewer than 1024 bytes arrive, and that also
                // ends as the SecurityException below.
                in.readFully(seed);
            } finally {
                in.close();
            }
            Class<?> nativeCrypto = Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto");
            nativeCrypto.getMethod("RAND_seed", byte[].class).invoke(null, seed);
            int loaded = (Integer) nativeCrypto.getMethod("RAND_load_file", String.class, long.class)
                    .invoke(null, "/dev/urandom", 1024L);
            // RAND_load_file returns the number of bytes it read; any count other than the
            // requested 1024 counts as failure.
            if (loaded != 1024) {
                throw new IOException("Unexpected number of bytes read from /dev/urandom: " + loaded);
            }
        } catch (Exception e) {
            throw new SecurityException("Failed to seed OpenSSL PRNG", e);
        }
    }
}
