/*
 * A Runnable that registers a connection in the owning service's connection map. The map is keyed
 * by the binder that the connection's ˏ() returns, and the stored value is a fresh record holding
 * the connection and its root hints.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserServiceCompat;

public class AddConnectionTask implements Runnable {
    final MediaBrowserServiceCompat.iF service;
    final MediaBrowserServiceCompat.u2ca connection;
    final Bundle rootHints;

    public AddConnectionTask(MediaBrowserServiceCompat.iF service, MediaBrowserServiceCompat.u2ca connection, Bundle rootHints) {
        this.service = service;
        this.connection = connection;
        this.rootHints = rootHints;
    }

    @Override
    public void run() {
        // The same binder serves as the key for both the remove and the put, so any existing
        // record for this binder is replaced by the new one.
        IBinder iBinder = this.connection.ˏ();
        MediaBrowserServiceCompat.ˋ(this.service.this$0).remove(iBinder);
        MediaBrowserServiceCompat.u2cb connectionRecord = this.service.this$0.new u2cb(null);
        connectionRecord.ॱ = this.connection;
        connectionRecord.ˏ = this.rootHints;
        MediaBrowserServiceCompat.ˋ(this.service.this$0).put(iBinder, connectionRecord);
    }
}
