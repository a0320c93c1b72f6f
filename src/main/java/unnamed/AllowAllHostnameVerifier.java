/*
 * Accepts every host name during TLS host name checks, because verify returns true whatever the
 * host or session, and getInstance hands out one shared instance.
 */
package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Allow verifying all SSL endpoints.
 */
final class AllowAllHostnameVerifier implements HostnameVerifier {
    private static final AllowAllHostnameVerifier INSTANCE = new AllowAllHostnameVerifier();

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private AllowAllHostnameVerifier() {

    }

    @Override
    public final boolean verify(String hostname, SSLSession sslSession) {
        return true;
    }

    public static AllowAllHostnameVerifier getInstance() {
        return INSTANCE;
    }
}
