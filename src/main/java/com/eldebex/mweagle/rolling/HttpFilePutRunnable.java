/*
 * Uploads one file to the configured address as a multipart POST, retrying on failure. Each
 * attempt builds a fresh trust store, socket factory, connection manager and client, attaches the
 * file under the configured part name and sends it. Any exception is traced and counts as one
 * failed attempt.
 */
package com.eldebex.mweagle.rolling;

import java.io.File;
import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpFilePutRunnable implements Runnable {

	private final Logger LOG = LoggerFactory.getLogger(HttpFilePutRunnable.class);
	private final String filePath;
	private final HttpSettings httpSettings;

	public HttpFilePutRunnable(final String filePath,  final HttpSettings settings)
	{
		this.filePath = filePath;
		this.httpSettings = settings;
	}

	@Override
	public void run() {

		boolean sent = false;
		int retries = 0;

		// The loop ends after the first attempt that gets a response, or once retries reaches
		// retryCount; with the default of 3, there are at most three attempts.
		while (!sent && retries != this.httpSettings.retryCount)
		{
			File fileToUpload = new File(this.filePath);

			FileBody fileBody = new FileBody(fileToUpload);

			try {			        	
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// Loading with nulls yields an empty store, so the custom socket factory falls
				// back to the JVM's default trusted certificates.
				trustStore.load(null, null);

				SSLSocketFactory socketFactory = new CustomSSLSocketFactory(trustStore);
				socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);     

				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, "utf-8");
				// Turns off the Expect: 100-continue handshake, so the body is sent without
				// waiting for an interim reply.
				params.setBooleanParameter("http.protocol.expect-continue", false);

				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				// These default ports apply only when the post address gives no explicit port.
				registry.register(new Scheme("https", socketFactory, 443));
				ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

				HttpClient httpClient = new DefaultHttpClient(ccm, params);

				HttpPost httppost = new HttpPost(this.httpSettings.postAddress);

				MultipartEntity mpEntity = new MultipartEntity();

				mpEntity.addPart(this.httpSettings.paramKey, fileBody);       
				httppost.setEntity(mpEntity);

				HttpResponse response = httpClient.execute(httppost);    		            		   
				LOG.trace("logfile server response:{}",response.getStatusLine().getStatusCode());
				// Any returned response counts as sent, whatever its status code; the code is only
				// traced.
				sent = true;
			}
			catch (Exception e)
			{
				LOG.trace("logfile exeption:{}",e.toString());
				retries++;
			}
		}
	}
}
