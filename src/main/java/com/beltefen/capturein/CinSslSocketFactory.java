/*
 * Supplies Apache HttpClient with sockets from its own TLS SSLContext, whose only trust manager is
 * a CinTrustManager that is given this factory. The superclass is still constructed from the trust
 * store, and the two overridden createSocket methods route socket creation through the custom
 * context.
 */
package com.beltefen.capturein;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

import unnamed.CinTrustManager;

public class CinSslSocketFactory extends SSLSocketFactory {
    /**
     * Created during field initialization, before the constructor body runs; getInstance can throw
     * NoSuchAlgorithmException, which the constructor's throws clause covers.
     */
    javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance("TLS");

    public CinSslSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);
        // Null key managers and a null SecureRandom make the context fall back to the defaults of
        // the installed providers.
        sslContext.init(null, new TrustManager[] {new CinTrustManager(this)}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Wraps an already-connected socket in TLS for the given host and port; with autoClose,
        // closing the TLS socket also closes the underlying one. Other createSocket overloads keep
        // the superclass behavior.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
