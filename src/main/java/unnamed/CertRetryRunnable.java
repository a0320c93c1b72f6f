/*
 * Retries fetching missing certificates for a CinRestDownloadMissingCerts service. If the service
 * reports a retry delay above zero, run reposts the service's download runnable on its handler
 * after that delay, resets the delay and stops. Otherwise it cancels all CinRestClient requests
 * for the app context, calls a static method looked up by reflection, and loads the pending
 * certificates. Any Throwable, checked or not, leaves run unchanged through sneakyThrow.
 */
package unnamed;

import android.util.Log;

import com.beltefen.capturein.services.CinRestDownloadMissingCerts;

public final class CertRetryRunnable implements Runnable {
    
    private static final byte[] keyBytes = { 107, 31, 38, 108 };
    private static int keySeed = 199;

    final CinRestDownloadMissingCerts certs;

    public CertRetryRunnable(final CinRestDownloadMissingCerts owner) {
        super();
        certs = owner;
    }

    @Override
    public void run() {
        try {
            CinRestDownloadMissingCerts.getLogger().trace("retryRunnable started");
            // The delay is in milliseconds; dividing by 1000 logs whole seconds, so 2500 ms is
            // shown as 2.
            Log.wtf("RETRY", "CinRestDownloadMissingCerts retryRunnable " + (CinRestDownloadMissingCerts.getRetryDelayTotal() / 1000L) + " seconds");
            // while a retry delay is set, post the runnable again with that delay and return
            if (CinRestDownloadMissingCerts.getRetryDelayTotal() > 0L) {
                CinRestDownloadMissingCerts.getLogger().debug("retryRunnable pausing for {} seconds", CinRestDownloadMissingCerts.getRetryDelayTotal() / 1000L);
                CinRestDownloadMissingCerts.getHandler().postDelayed(CinRestDownloadMissingCerts.getDownloadRunnable(certs), CinRestDownloadMissingCerts.getRetryDelayTotal());
                // The delay is reset only after postDelayed above has read its current value.
                CinRestDownloadMissingCerts.resetRetryDelay();
                return;
            }
            CinRestClient.cancelAll(certs.getApplicationContext());
            try {
                // Reflection wraps an exception thrown by the target in InvocationTargetException;
                // rethrowing getCause passes the target's own exception on.
                ReflectiveLoader.forName(decodeString((short) 0, 0, (byte) 0)).getMethod("\u02bd\u0971").invoke(null);
            } catch (final Throwable e) {
                throw e.getCause();
            }
            CinRestDownloadMissingCerts.loadPendingCerts(certs);
        } catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Builds a string one char at a time: the first char is set by b, and each following char is
     * the previous one minus the next entry of keyBytes, read from a start index set by n; the
     * length is n2 * 4 + 1.
     */
    private static String decodeString(final short n, final int n2, final byte b) {
        final byte[] bytes = keyBytes;
        final int length = n2 * 4 + 1;
        int offset = 3 - n * 4;
        int current = 5568 - b * 3;
        int index = 0;
        final char[] array = new char[length];
        if (bytes == null) {
            current = length + -offset;
        }
        while (true) {
            final int position = index;
            index++;
            array[position] = (char) current;
            if (index == length) {
                return new String(array);
            }
            offset++;
            current += -bytes[offset];
        }
    }

    // lets a checked Throwable pass out of a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
