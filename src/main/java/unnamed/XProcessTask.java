package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The device check: whether the device has a secure screen lock. Its end is told as "deviceCheckComplete"
 * (extra "deviceSecure").
 */
public final class XProcessTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;

    public XProcessTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardSecure();
    }

    @Override
    protected void onPostExecute(Boolean secure) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("deviceCheckComplete").putExtra("deviceSecure", secure));
    }
}
