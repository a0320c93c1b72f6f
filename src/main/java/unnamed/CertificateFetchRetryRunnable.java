/*
 * Runs one retry step for the certificate fetch service. If the service has a positive total
 * delay, it posts the service's timeout runnable on the service handler after that delay, resets
 * the delay and stops. Otherwise it gets an object from a reflective static call that takes the
 * application context, and stores it on the service. When that object is not null and a reflective
 * boolean method on it returns true, it invokes a second reflective method on it. It then calls
 * CinRestClient.cancelAll and startFetchOf, and any throwable escapes run() unchanged through
 * sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.beltefen.capturein.services.CinRestCertificateFetchService;

public final class CertificateFetchRetryRunnable implements Runnable {
    private static final byte[] ENCODED_TABLE = {119, -15, -18, -55};
    private static int decodeSeed = 18;
    /**
     * Service passed to every static accessor below that needs per-instance state, such as the
     * stored database and the timeout runnable.
     */
    final CinRestCertificateFetchService service;

    public CertificateFetchRetryRunnable(CinRestCertificateFetchService cinRestCertificateFetchService) {
        super();
        this.service = cinRestCertificateFetchService;
    }

    @Override
    public void run() {
        try {
            CinRestCertificateFetchService.getLogger().debug("retryRunnable started");
            Log.wtf("RETRY", "CinRestCertificateFetchService retryRunnable " + (CinRestCertificateFetchService.getTotalDelayMs() / 1000L) + " seconds");
            // A positive delay only defers the work. For example, 30000 ms logs 30 seconds, posts
            // the timeout runnable after 30000 ms, resets the delay and returns without fetching.
            if (CinRestCertificateFetchService.getTotalDelayMs() > 0L) {
                CinRestCertificateFetchService.getLogger().debug("retryRunnable pausing for {} seconds", CinRestCertificateFetchService.getTotalDelayMs() / 1000L);
                CinRestCertificateFetchService.getHandler().postDelayed(CinRestCertificateFetchService.getTimeoutRunnable(this.service), CinRestCertificateFetchService.getTotalDelayMs());
                CinRestCertificateFetchService.resetTotalDelayMs();
                return;
            }

            final CinRestCertificateFetchService target = this.service;
            final Context applicationContext = this.service.getApplicationContext();

            // Reflective calls rethrow the cause of the invocation failure
            final Object instance;
            try {
                instance = ReflectiveLoader.forName(decode((byte) 0, (short) 0, 0)).getMethod("\u02ca", Context.class).invoke(null, new Object[]{applicationContext});
            } catch (Throwable t) {
                throw t.getCause();
            }

            // The result is stored before it is read back through getDatabase, so the null check
            // below sees exactly what the static call returned.
            CinRestCertificateFetchService.setDatabase(target, instance);

            // A null result skips both reflective calls, but the cancel and restart below still
            // run.
            if (CinRestCertificateFetchService.getDatabase(this.service) != null) {
                final Object database = CinRestCertificateFetchService.getDatabase(this.service);
                final boolean booleanValue;
                try {
                    booleanValue = (Boolean) ReflectiveLoader.forName(decode((byte) 0, (short) 0, 0)).getMethod("\u02ca").invoke(database);
                } catch (Throwable t) {
                    throw t.getCause();
                }
                // The second reflective method runs only when the first returns true.
                if (booleanValue) {
                    Object db = CinRestCertificateFetchService.getDatabase(this.service);
                    try {
                        ReflectiveLoader.forName(decode((byte) 0, (short) 0, 0)).getMethod("\u02bd").invoke(db);
                    } catch (Throwable t) {
                        throw t.getCause();
                    }
                }
            }
            // The cancel always comes before startFetchOf on every run that is not deferred,
            // including when the lookup returned null.
            CinRestClient.cancelAll(this.service.getApplicationContext());
            CinRestCertificateFetchService.startFetchOf(this.service);
            CinRestCertificateFetchService.getLogger().trace("finished");
        } catch (Throwable t) {
            // No wrapping happens here: the original throwable, including an unwrapped invocation
            // cause, leaves run() even though Runnable.run declares no checked exceptions.
            throw sneakyThrow(t);
        }
    }

    // Builds a string from the encoded table
    private static String decode(byte b, short s, int i) {
        byte[] table = ENCODED_TABLE;
        // The length is 1 - 3b and the first character is 5568 - 4i. Each later character
        // subtracts the next table entry, starting at index 2s + 4.
        int length = 1 - b * 3;
        int value = 5568 - i * 4;
        int index = 0;
        int position = s * 2 + 4;
        char[] chars = new char[length];
        if (table == null) {
            value = length + -value;
            position++;
        }
        while (true) {
            chars[index++] = (char) value;
            if (index == length) {
                return new String(chars);
            }
            value += -table[position];
            position++;
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown with its real type. The
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
