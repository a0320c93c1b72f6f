/*
 * Wraps another hostname verifier. It accepts a certificate when the delegate does, or when a
 * retry that strips the "*." prefix from a wildcard CN passes the delegate; otherwise it throws
 * the delegate's first exception.
 */
package com.beltefen.capturein;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CinVerifier extends AbstractVerifier {

    private static final Logger LOG = LoggerFactory.getLogger(CinVerifier.class);

    private final X509HostnameVerifier delegate;

    public CinVerifier(final X509HostnameVerifier delegate) {
        LOG.trace("initialized");
        this.delegate = delegate;
    }

    @Override
    public void verify(final String host, final String[] cns, final String[] subjectAlts) throws SSLException {

        LOG.trace("started");

        boolean valid = false;

        try {
            // The first pass goes to the delegate unchanged; only an SSLException from it leads to
            // the wildcard retries.
            this.delegate.verify(host, cns, subjectAlts);
            valid = true;
        } catch (SSLException sslException) {
            LOG.trace("SSLException: {}", sslException.getMessage());

            // A null CN array yields no retries, so the original exception is rethrown.
            for (String cn : cns == null ? new String[0] : cns) {

                LOG.trace("cn: {}", cn);

                // Only CNs that start with "*." are retried. Example: host a.b.c with CN *.b.c
                // retries with b.c, while host b.c with the same CN is skipped.
                if (!cn.startsWith("*.") || host.equalsIgnoreCase(cn.substring(2))) {
                    continue;
                }

                // retry with the wildcard prefix removed; a wildcard never covers its bare parent domain
                try {
                    // The loop keeps going after a retry passes; one pass is enough because valid
                    // is never reset to false.
                    delegate.verify(host, new String[]{cn.substring(2)}, subjectAlts);
                    valid = true;
                } catch (Exception rx) {
                    LOG.trace("Exception: {}", rx);
                }

            }

            if (!valid) {
                throw sslException;
            }

        }
    }

}
