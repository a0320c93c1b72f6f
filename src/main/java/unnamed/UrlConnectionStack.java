package unnamed;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends requests with HttpURLConnection; HTTPS connections use the given socket factory and accept any host name.
 */
public class UrlConnectionStack extends HurlStack {

    public UrlConnectionStack(PinnedSslSocketFactory sslSocketFactory) {
        super(null, sslSocketFactory);
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier(AllowAllHostnameVerifier.getInstance());
        }
        return connection;
    }
}
