package unnamed;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * Sends requests with HttpURLConnection; HTTPS connections use the given socket factory and host name verifier.
 */
public class UrlConnectionStack extends HurlStack {

    private final HostnameVerifier hostnameVerifier;

    public UrlConnectionStack(PinnedSslSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier) {
        super(null, sslSocketFactory);
        this.hostnameVerifier = hostnameVerifier;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
        }
        return connection;
    }
}
