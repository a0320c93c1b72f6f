/*
 * Adapts HttpClient's SSL socket factory so that sockets come from its own TLS context, while the
 * base class's hostname verifier still checks each layered connection before it is handed out.
 */
package com.eldebex.mweagle.rolling;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory
{
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	public CustomSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
	{
		super(truststore);

		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null or empty trust store is passed on as null, which makes the factory use the JVM's
		// default trusted certificates.
		tmf.init(truststore != null && truststore.size() > 0 ? truststore : null);

		// No key managers are given, so no client certificate is offered; the null random source
		// selects the default one.
		sslContext.init(null, tmf.getTrustManagers(), null);       
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) 
			throws IOException 
			{
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// On a host name mismatch, verify throws an IOException, so the socket is never returned
		// to the caller.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
			}

	@Override
	public Socket createSocket() throws IOException 
	{
		return sslContext.getSocketFactory().createSocket();
	}
}
