package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import java.net.InetAddress;

/**
 * Checks the connection in the background and tells the screens: "connectionOnline" or "connectionOffline". With
 * a host, the connection counts only when its name resolves.
 */
public final class DataFetchTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final String host;

    public DataFetchTask(Context context, String host) {
        this.context = context.getApplicationContext();
        this.host = host;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!NetworkReadyChecker.isConnected(context)) {
            return false;
        }
        try {
            return host == null || InetAddress.getByName(host) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean online) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(online ? "connectionOnline" : "connectionOffline"));
    }
}
