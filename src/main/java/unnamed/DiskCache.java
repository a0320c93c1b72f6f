package unnamed;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * The request queue's cache, kept in the given folder.
 */
public class DiskCache extends DiskBasedCache {

    public DiskCache(File rootDirectory, byte unused) {
        super(rootDirectory);
    }
}
