package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinIdentities;

/**
 * The server revoked an identity, which was deleted here: the list no longer shows it.
 */
public final class RevokedDetectedReceiver extends BroadcastReceiver {

    private final CinIdentities identities;

    public RevokedDetectedReceiver(CinIdentities identities) {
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
