package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinIdentities;

/**
 * A certificate was downloaded (or, as RevokedDetectedReceiver, a revoked identity was deleted): the list shows
 * the identities' new state.
 */
public class CertificateDownloadedReceiver extends BroadcastReceiver {

    private final CinIdentities identities;

    public CertificateDownloadedReceiver(CinIdentities identities) {
        this.identities = identities;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        IdentityListAdapter adapter = CinIdentities.getAdapter(identities);
        if (adapter != null) {
            adapter.reloadIdentities();
            adapter.notifyDataSetChanged();
        }
    }
}
