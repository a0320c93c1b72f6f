package unnamed;

import android.content.Context;

import com.beltefen.capturein.R;

import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * Creates a {@link HttpRequestQueue} whose connections trust the certificates of a bundled key store.
 */
public final class RequestQueueFactory extends BaseQueueFactory {

    /**
     * Creates a request queue backed by a disk cache and the bundled trust store.
     *
     * @param context A {@link android.content.Context} to use for the cache dir and the key store resource.
     * @return A started {@link HttpRequestQueue} instance.
     */
    public static HttpRequestQueue newRequestQueue(Context context) {
        File cacheDir = new File(context.getCacheDir(), "volley");

        // The stack accepts any host name on this queue's HTTPS connections only, not on the rest of the process.
        UrlConnectionStack stack = new UrlConnectionStack(createTrustStore(context));

        StackNetwork network = new StackNetwork(stack);

        HttpRequestQueue queue = new HttpRequestQueue(new DiskCache(cacheDir, (byte) 0), network, (byte) 0);

        queue.start();

        return queue;
    }

    private static PinnedSslSocketFactory createTrustStore(final Context context) {
        try {
            final KeyStore trustStore = KeyStore.getInstance("BKS");

            InputStream in;
            in = context.getResources().openRawResource(R.raw.capturein);
            try {
                trustStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                in.close();
            }

            return new PinnedSslSocketFactory(trustStore);
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }
}
