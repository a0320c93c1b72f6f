/*
 * A Runnable that removes the connection's entry from the owning service's connection map. The key
 * is the binder returned by the connection's ˏ(), the same key AddConnectionTask stores under.
 */
package unnamed;

import android.support.v4.media.MediaBrowserServiceCompat;

public class RemoveConnectionTask implements Runnable {
    final MediaBrowserServiceCompat.iF service;
    final MediaBrowserServiceCompat.u2ca connection;

    public RemoveConnectionTask(MediaBrowserServiceCompat.iF service, MediaBrowserServiceCompat.u2ca connection) {
        this.service = service;
        this.connection = connection;
    }

    @Override
    public void run() {
        MediaBrowserServiceCompat.ˋ(this.service.this$0).remove(this.connection.ˏ());
    }
}
