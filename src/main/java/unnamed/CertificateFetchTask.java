/*
 * Polls connectivity on a background thread and starts CinRestCertificateFetchService on the main
 * thread once the device is online. Up to 12 checks are made 5 seconds apart, so a device that
 * stays offline is given up on after about a minute. Cancellation or interruption also ends the
 * wait without starting the service.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.beltefen.capturein.services.CinRestCertificateFetchService;

/**
 * Starts the certificate fetch once the device is online, checking for up to a minute.
 */
public final class CertificateFetchTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;

    public CertificateFetchTask(Context context) {
        // The application context is kept, so the task does not hold an activity alive while it
        // sleeps.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Example: if the device is connected at the third check, the task returns true after two
        // 5-second sleeps, about 10 seconds in.
        for (int i = 0; i < 12 && !isCancelled(); i++) {
            if (NetworkReadyChecker.isConnected(context)) {
                return true;
            }
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean online) {
        if (online) {
            context.startService(new Intent(context, CinRestCertificateFetchService.class));
        }
    }
}
