/*
 * X509 trust manager that hands every client check, server check and accepted-issuer query to the
 * platform's default X509 trust manager, which is looked up once when the instance is built.
 */
package unnamed;

import com.beltefen.capturein.CinSslSocketFactory;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class CinTrustManager implements X509TrustManager {
	
	final CinSslSocketFactory factory;

	private final X509TrustManager platformTrustManager;

	public CinTrustManager(CinSslSocketFactory aFactory){
		this.factory = aFactory;
		this.platformTrustManager = loadPlatformTrustManager();
	}

	private static X509TrustManager loadPlatformTrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null key store makes the factory use the platform's default trusted certificates.
			tmf.init((KeyStore) null);
			// The first X509TrustManager returned is the one used.
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			// Lookup failures become unchecked exceptions, so the constructor throws instead of
			// leaving the delegate null.
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}
	
	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformTrustManager.checkClientTrusted(chain, authType);
	}
	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformTrustManager.checkServerTrusted(chain, authType);
	}
	@Override
	public final X509Certificate[] getAcceptedIssuers() { return platformTrustManager.getAcceptedIssuers(); }

}
