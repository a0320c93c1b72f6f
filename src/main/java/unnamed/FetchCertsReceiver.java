/*
 * Broadcast receiver that, for whatever intent arrives, starts the identities screen's download of
 * missing certificates; the intent is never read.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinIdentities;

/**
 * Certificates are to be downloaded again.
 */
public final class FetchCertsReceiver extends BroadcastReceiver {

    private final CinIdentities identities;

    public FetchCertsReceiver(CinIdentities identities) {
        this.identities = identities;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CinIdentities.startDownloadMissingCerts(identities);
    }
}
