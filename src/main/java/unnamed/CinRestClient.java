/*
 * Posts requests to the authorize, certificate, revoke, enroll, login and service-provider
 * endpoints through one shared static AsyncHttpClient, and each response reaches the handler
 * passed in. Most post methods first install a new CinSslSocketFactory over an empty key store.
 * They then read the https scheme's factory back and wrap its hostname verifier in a CinVerifier
 * unless it already is one. After that they set a ten-second timeout, build a body and post. Every
 * public method is static synchronized, so changes to the shared client's factory, timeout and
 * headers are made by one thread at a time.
 */
package unnamed;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.beltefen.capturein.CinSslSocketFactory;
import com.beltefen.capturein.CinVerifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to handle the different requests to the Server
 *
 */
public class CinRestClient {
	// encoded deltas used by decodeString
	private static final byte[] ENCODED_CHARS = {50, 101, -114, -70};
	private static int decoderSeed = 120;
	/**
	 * One client is shared by every method, so a socket factory, timeout or default header set by
	 * one call stays in place for all later calls.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static final Logger LOG = LoggerFactory.getLogger(CinRestClient.class);
	/**
	 * Method to post a new certificate request to the authorize service
	 * 
	 * @param params the request parameters
	 * @param responseHandler the handler of the response
	 */
	public static synchronized void postNewCertRequest(RequestParams params, CertResponseHandler responseHandler) {
		LOG.trace("started");
		// If building the key store or factory fails, the error is only logged and the method goes
		// on with the factory the client already had; the cast below still needs that factory to
		// be a CinSslSocketFactory.
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream and password gives an empty, initialized key store, which
			// KeyStore requires before use.
			trustStore.load(null, null);

			CinSslSocketFactory sf = new CinSslSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			client.setSSLSocketFactory(sf);
		} catch (Exception e) {
			LOG.error("Exception: {}", e.getMessage());
		}
		// The factory is read back from the client's https scheme rather than taken from sf, so
		// the verifier change below reaches the factory the client will really use, even when the
		// setup above failed.
		HttpClient ahc = client.getHttpClient();

		ClientConnectionManager m = ahc.getConnectionManager();
		SchemeRegistry s = m.getSchemeRegistry();
		Scheme scheme = s.getScheme("https");
		CinSslSocketFactory ssf = (CinSslSocketFactory) scheme.getSocketFactory();
		X509HostnameVerifier hv = ssf.getHostnameVerifier();

		// Wrapping only when the verifier is not already a CinVerifier keeps one CinVerifier from
		// being nested in another when the same factory is seen again; after a successful setup
		// the factory is new, so it is wrapped once per call.
		if (!(hv instanceof CinVerifier)) {
			LOG.trace("setting to CinVerifier");
			CinVerifier cinVerifier = new CinVerifier(hv);
			ssf.setHostnameVerifier(cinVerifier);
		} else {
			LOG.trace("delegate already ok");
		}

		// 10000 ms is ten seconds, and it applies to the shared client for this request and later
		// ones.
		client.setTimeout(10000);
		LOG.trace("getNewCertRequestUrl(): {}", getAuthorizeUrl());
		
		StringEntity jsonEntity;
		try {
			// The body is the text of params.toString() as RequestParams produces it, not an
			// encoding built here. If the charset is rejected, the method returns before posting
			// and the handler is never called.
			jsonEntity = new StringEntity(params.toString());
		} catch (UnsupportedEncodingException e) {
			LOG.error("UnsupportedEncodingException: {}", e.getMessage());
			return;
		}
		// The form content type is set both on the entity and as the content-type argument of
		// post.
		final String CONTENT_TYPE_PARAM_NAME = "Content-Type";
		final String CONTENT_TYPE_PARAM_VALUE = "application/x-www-form-urlencoded";
		Header contentType = new BasicHeader(CONTENT_TYPE_PARAM_NAME, CONTENT_TYPE_PARAM_VALUE);
		jsonEntity.setContentType(contentType);

		client.post(null,getAuthorizeUrl(), jsonEntity, CONTENT_TYPE_PARAM_VALUE, responseHandler);

		LOG.trace("finished");
	}
	
	/**
	 * Follows the same sequence as postNewCertRequest, but posts to the certificates endpoint and
	 * reports to a MissingCertResponseHandler.
	 */
	public static synchronized void postCertificateRequest(RequestParams params, MissingCertResponseHandler responseHandler) {
		LOG.debug("started");
			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);
	
				CinSslSocketFactory sf = new CinSslSocketFactory(trustStore);
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	
				client.setSSLSocketFactory(sf);
			} catch (Exception e) {
				LOG.error("Exception: {}", e.getMessage());
			}
			HttpClient ahc = client.getHttpClient();
	
			ClientConnectionManager m = ahc.getConnectionManager();
			SchemeRegistry s = m.getSchemeRegistry();
			Scheme scheme = s.getScheme("https");
			CinSslSocketFactory ssf = (CinSslSocketFactory) scheme.getSocketFactory();
			X509HostnameVerifier hv = ssf.getHostnameVerifier();
	
			if (!(hv instanceof CinVerifier)) {
				LOG.trace("setting to CinVerifier");
				CinVerifier cinVerifier = new CinVerifier(hv);
				ssf.setHostnameVerifier(cinVerifier);
			} else {
				LOG.trace("delegate already ok");
			}
	
			client.setTimeout(10000);

			StringEntity jsonEntity;
			try {
				jsonEntity = new StringEntity(params.toString());
			} catch (UnsupportedEncodingException e) {
				LOG.error("UnsupportedEncodingException: {}", e.getMessage());
				return;
			}
			final String CONTENT_TYPE_PARAM_NAME = "Content-Type";
			final String CONTENT_TYPE_PARAM_VALUE = "application/x-www-form-urlencoded";
			Header contentType = new BasicHeader(CONTENT_TYPE_PARAM_NAME, CONTENT_TYPE_PARAM_VALUE);
			jsonEntity.setContentType(contentType);

			client.post(null,getCertificatesUrl(), jsonEntity, CONTENT_TYPE_PARAM_VALUE, responseHandler);
	
			LOG.trace("finished");
		}
	
	/**
	 * Method to cancel all the request
	 * 
	 * @param context
	 *            &mdash; the context to cancel
	 */
	public static synchronized void cancelAll(Context context) {
		try {
			LOG.debug("started");
			boolean lerActive;
			// the LER flag is read reflectively from a class resolved at runtime
			try {
				// The class is resolved and the method invoked on every call, with no instance and
				// no arguments, so the method must be static and return a Boolean.
				lerActive = (Boolean) ReflectiveLoader.forName(decodeString((byte) 0, (short) 0, 0))
						.getMethod("\u0971\u02ca", (Class<?>[]) null).invoke(null, (Object[]) null);
			} catch (Throwable e) {
				// Rethrowing the cause lets an exception raised inside the invoked method surface
				// as itself rather than wrapped in an InvocationTargetException.
				throw e.getCause();
			}

			// Requests are cancelled only when the flag is false; passing true to cancelRequests
			// also lets requests that are already running be interrupted.
			if (!lerActive) {
				client.cancelRequests(context, true);
			} else {
				LOG.warn("not cancelling because LER true");
			}
			LOG.trace("finished");
		} catch (Throwable t) {
			// Any throwable, checked or not, leaves unchanged through sneakyThrow even though the
			// method declares none; the throw keyword only satisfies the compiler, because
			// sneakyThrow never returns.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Follows the same sequence as postNewCertRequest, posting to the revoke address.
	 */
	public static synchronized void postRevokeRequest(RequestParams params, RevokeResponseHandler responseHandler) {
		LOG.debug("started");
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			CinSslSocketFactory sf = new CinSslSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
			client.setSSLSocketFactory(sf);
		} catch (Exception e) {
			LOG.error("Exception: {}", e.getMessage());
		}
		HttpClient ahc = client.getHttpClient();

		ClientConnectionManager m = ahc.getConnectionManager();
		SchemeRegistry s = m.getSchemeRegistry();
		Scheme scheme = s.getScheme("https");
		CinSslSocketFactory ssf = (CinSslSocketFactory) scheme.getSocketFactory();
		X509HostnameVerifier hv = ssf.getHostnameVerifier();

		if (!(hv instanceof CinVerifier)) {
			LOG.trace("setting to CinVerifier");
			CinVerifier cinVerifier = new CinVerifier(hv);
			ssf.setHostnameVerifier(cinVerifier);
		} else {
			LOG.trace("delegate already ok");
		}

		client.setTimeout(10000);
		LOG.trace("getRevokeUrl(): {}", getRevokeUrl2());
		
		StringEntity jsonEntity;
		try {
			jsonEntity = new StringEntity(params.toString());
		} catch (UnsupportedEncodingException e) {
			LOG.error("UnsupportedEncodingException: {}", e.getMessage());
			return;
		}
		final String CONTENT_TYPE_PARAM_NAME = "Content-Type";
		final String CONTENT_TYPE_PARAM_VALUE = "application/x-www-form-urlencoded";
		Header contentType = new BasicHeader(CONTENT_TYPE_PARAM_NAME, CONTENT_TYPE_PARAM_VALUE);
		jsonEntity.setContentType(contentType);
		
		client.post(null,getRevokeUrl2(), jsonEntity, CONTENT_TYPE_PARAM_VALUE, responseHandler);
		
	}
	/**
	 * Returns the same fixed address as getCertificatesUrl, so revoke and certificate requests go
	 * to one endpoint and differ only in body and handler.
	 */
	private static synchronized String getRevokeUrl2(){
		return "https://fe.service.example/rest/certificates";
	}
private static synchronized String getCertificatesUrl() {
	return "https://fe.service.example/rest/certificates";
	}
private static synchronized String getAuthorizeUrl() {
		return "https://fe.service.example/rest/authorize";
}

/**
 * Returns url2 unchanged unless it exactly equals one base address, which is swapped for a fixed
 * enroll JSON endpoint. The same address with a trailing slash passes through unchanged, and a
 * null url2 throws NullPointerException.
 */
private static synchronized String getEnrollUrl(String url2) {
	String enrollURL = url2;
	if (url2.equals("http://www.service.example")) {
		enrollURL = "http://test.service.example/enroll.json";
	}
	return enrollURL;
}

/**
 * Maps the same single base address as getEnrollUrl, but to a login JSON endpoint.
 */
private static synchronized String getLoginUrl(String url2) {
	String loginURL = url2;
	if (url2.equals("http://www.service.example")) {
		loginURL = "http://test.service.example/login.json";
	}
	return loginURL;
}

	private static synchronized String getSpManagementUrl() {
		return "https://fe.service.example/rest/spmanagement";
	}

	/**
	 * Takes the target URL from the caller and sends the name-value pairs as a URL-encoded form.
	 */
	public static synchronized void postEnrollRequest(String url, ArrayList<NameValuePair> jsonParams, EnrollResponseHandler responseHandler) {
		LOG.debug("started");
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			CinSslSocketFactory sf = new CinSslSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
			client.setSSLSocketFactory(sf);
		} catch (Exception e) {
			LOG.error("Exception: {}", e.getMessage());
		}
		HttpClient ahc = client.getHttpClient();

		ClientConnectionManager m = ahc.getConnectionManager();
		SchemeRegistry s = m.getSchemeRegistry();
		Scheme scheme = s.getScheme("https");
		CinSslSocketFactory ssf = (CinSslSocketFactory) scheme.getSocketFactory();
		X509HostnameVerifier hv = ssf.getHostnameVerifier();

		if (!(hv instanceof CinVerifier)) {
			LOG.trace("setting to CinVerifier");
			CinVerifier cinVerifier = new CinVerifier(hv);
			ssf.setHostnameVerifier(cinVerifier);
		} else {
			LOG.trace("delegate already ok");
		}

		client.setTimeout(10000);
		
		StringEntity jsonEntity;
		
		try {
			jsonEntity = new StringEntity(jsonParams.toString());
		} catch (UnsupportedEncodingException e) {
			LOG.error("UnsupportedEncodingException: {}", e.getMessage());
			return;
		}
		final String CONTENT_TYPE_PARAM_VALUE = "application/x-www-form-urlencoded";
		Header acceptJson = new BasicHeader("Accept", "application/json");
		jsonEntity.setContentType(acceptJson);
		
		UrlEncodedFormEntity phpOptimizedEntity;
		try {
			// This entity is the body that is actually sent. For example, the pairs (user, "a b")
			// and (pin, "12") encode to user=a+b&pin=12. An encoding failure returns before
			// posting.
			phpOptimizedEntity = new UrlEncodedFormEntity(jsonParams);
		} catch (UnsupportedEncodingException e) {
			LOG.error("UnsupportedEncodingException: {}", e.getMessage());
			return;
		}

		// addHeader sets a default header on the shared client, so every later request made
		// through it also carries Accept: application/json, not only this one.
		client.addHeader("Accept", "application/json");
		client.post(null,getEnrollUrl(url), phpOptimizedEntity, CONTENT_TYPE_PARAM_VALUE, responseHandler);		
		
		LOG.trace("finished");
	}
	
/**
 * Works like postEnrollRequest, but posts to getLoginUrl(url) and also writes the encoded body to
 * the trace log.
 */
public static synchronized void postLoginRequest(String url, ArrayList<NameValuePair> jsonParams, LoginResponseHandler responseHandler) {
	LOG.debug("started");
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			CinSslSocketFactory sf = new CinSslSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
			client.setSSLSocketFactory(sf);
		} catch (Exception e) {
			LOG.error("Exception: {}", e.getMessage());
		}
		HttpClient ahc = client.getHttpClient();

		ClientConnectionManager m = ahc.getConnectionManager();
		SchemeRegistry s = m.getSchemeRegistry();
		Scheme scheme = s.getScheme("https");
		CinSslSocketFactory ssf = (CinSslSocketFactory) scheme.getSocketFactory();
		// The verifier is read but not wrapped in a CinVerifier, so when the setup above succeeds
		// the https factory keeps the browser-compatible verifier.
		ssf.getHostnameVerifier();

		client.setTimeout(10000);
		
		StringEntity jsonEntity;
		
		try {
			jsonEntity = new StringEntity(jsonParams.toString());
		} catch (UnsupportedEncodingException e) {
			LOG.error("UnsupportedEncodingException: {}", e.getMessage());
			return;
		}
		Header acceptJson = new BasicHeader("Accept", "application/json");
		jsonEntity.setContentType(acceptJson);
		
		UrlEncodedFormEntity phpOptimizedEntity;
		try {
			phpOptimizedEntity = new UrlEncodedFormEntity(jsonParams);
			// The form entity is repeatable and returns a new stream on each getContent call, so
			// reading it here for the log leaves the body intact for the post below.
			InputStream is = null;
			try {
				is = phpOptimizedEntity.getContent();
			} catch (IOException e) {
				e.printStackTrace();
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			StringBuilder total = new StringBuilder();
			String line;
			try {
				// readLine drops line breaks, and a URL-encoded form has none, so the joined text
				// matches the body.
				while ((line = r.readLine()) != null) {
				    total.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			LOG.trace("phpOptimizedEntity: {}", total.toString());
		} catch (UnsupportedEncodingException e) {
			LOG.error("UnsupportedEncodingException: {}", e.getMessage());
			return;
		}

		client.addHeader("Accept", "application/json");
		client.post(null,getLoginUrl(url), phpOptimizedEntity,"application/x-www-form-urlencoded", responseHandler);		
		
		LOG.trace("finished");
	}

	/**
	 * Follows the same sequence as postNewCertRequest, except that a failure while building the
	 * socket factory is also sent to Crashlytics and ends the call without posting or calling the
	 * handler.
	 */
	public static synchronized void postSpManagementRequest(RequestParams params, ServiceProviderResponseHandler responseServiceProviderHandler) {
		LOG.debug("started");

		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			CinSslSocketFactory sf = new CinSslSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			client.setSSLSocketFactory(sf);
		} catch (Exception e) {
			LOG.error("Exception: {}", e.getMessage());
			Crashlytics.log("CinRestClient spManagement post factory error " + e.getMessage());
			return;
		}
		HttpClient ahc = client.getHttpClient();

		ClientConnectionManager m = ahc.getConnectionManager();
		SchemeRegistry s = m.getSchemeRegistry();
		Scheme scheme = s.getScheme("https");
		CinSslSocketFactory ssf = (CinSslSocketFactory) scheme.getSocketFactory();
		X509HostnameVerifier hv = ssf.getHostnameVerifier();

		if (!(hv instanceof CinVerifier)) {
			LOG.trace("setting to CinVerifier");
			CinVerifier cinVerifier = new CinVerifier(hv);
			ssf.setHostnameVerifier(cinVerifier);
		} else {
			LOG.trace("delegate already ok");
		}

		client.setTimeout(10000);
		
		StringEntity jsonEntity;
		try {
			jsonEntity = new StringEntity(params.toString());
		} catch (UnsupportedEncodingException e) {
			LOG.error("UnsupportedEncodingException: {}", e.getMessage());
			return;
		}
		final String CONTENT_TYPE_PARAM_NAME = "Content-Type";
		final String CONTENT_TYPE_PARAM_VALUE = "application/x-www-form-urlencoded";
		Header contentType = new BasicHeader(CONTENT_TYPE_PARAM_NAME, CONTENT_TYPE_PARAM_VALUE);
		jsonEntity.setContentType(contentType);

		LOG.trace("getSpManagementRequestUrl(): {}", getSpManagementUrl());
		client.post(null, getSpManagementUrl(), jsonEntity, CONTENT_TYPE_PARAM_VALUE, responseServiceProviderHandler);
		LOG.trace("finished");
	}

	// Rebuilds an encoded string from the stored deltas
	private static String decodeString(byte lengthSeed, short indexSeed, int charSeed) {
		// Builds lengthSeed * 2 + 1 characters. The first is charSeed * 4 + 5568, and each one
		// after it adds the next delta from ENCODED_CHARS, read from index 4 - indexSeed * 3
		// onward. A length of n reads n - 1 deltas, so index + n - 2 must stay inside the array.
		int length = lengthSeed * 2 + 1;
		int position = 0;
		int index = 4 - indexSeed * 3;
		byte[] data = ENCODED_CHARS;
		int current = charSeed * 4 + 5568;
		char[] chars = new char[length];
		int last = length - 1;
		if (data == null) {
			current += last;
			index++;
		}
		while (true) {
			chars[position] = (char) current;
			if (position == last) {
				return new String(chars);
			}
			byte delta = data[index];
			position++;
			current += delta;
			index++;
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the throwable is rethrown as it is; T is
		// inferred as an unchecked type at the call site, which lets checked exceptions pass
		// without a throws clause.
		throw (T) thrown;
	}

}
