/*
 * Broadcast receiver that, for whatever intent arrives, makes its identities screen request and
 * download the missing certificates; the intent is never read.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinIdentities;

/**
 * Missing certificates are to be requested and downloaded.
 */
public final class FetchCertsPlusRequestReceiver extends BroadcastReceiver {

    private final CinIdentities identities;

    public FetchCertsPlusRequestReceiver(CinIdentities identities) {
        this.identities = identities;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CinIdentities.fetchMissingCertsOf(identities);
    }
}
