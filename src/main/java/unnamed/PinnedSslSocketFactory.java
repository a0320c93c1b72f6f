/*
 * Builds one TLS context whose trust managers come from the given key store, then sends every
 * cipher-suite and socket call to that context's factory, so each overload validates server chains
 * the same way.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS sockets that trust only the certificates of the given key store.
 */
public final class PinnedSslSocketFactory extends SSLSocketFactory {

    /**
     * Set once in the constructor and used by every method below.
     */
    private final SSLSocketFactory delegate;

    public PinnedSslSocketFactory(KeyStore trustStore) throws GeneralSecurityException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Throws KeyStoreException if the store cannot be read, which aborts construction.
        trustManagerFactory.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are passed, so no client certificate is offered; a null random source
        // lets the platform choose its default.
        context.init(null, trustManagerFactory.getTrustManagers(), null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
