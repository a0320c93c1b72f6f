package unnamed;

import com.android.volley.RequestQueue;

/**
 * The app's request queue (see {@link RequestQueueFactory}).
 */
public class HttpRequestQueue extends RequestQueue {

    public HttpRequestQueue(DiskCache cache, StackNetwork network, byte unused) {
        super(cache, network);
    }
}
