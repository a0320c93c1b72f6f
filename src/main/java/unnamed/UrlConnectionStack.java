package unnamed;

import com.android.volley.toolbox.HurlStack;

/**
 * Sends requests with HttpURLConnection; HTTPS connections use the given socket factory.
 */
public class UrlConnectionStack extends HurlStack {

    public UrlConnectionStack(PinnedSslSocketFactory sslSocketFactory) {
        super(null, sslSocketFactory);
    }
}
