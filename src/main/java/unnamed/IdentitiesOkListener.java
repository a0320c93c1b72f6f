/*
 * View click handler that calls CinIdentities.checkAddIdentityOf on its bound instance; instances
 * come only from create because the constructor is private.
 */
package unnamed;

import android.view.View;

import com.beltefen.capturein.CinIdentities;

public final class IdentitiesOkListener implements View.OnClickListener {
    private final CinIdentities identities;

    private IdentitiesOkListener(CinIdentities id) {
        identities = id;
    }

    public static IdentitiesOkListener create(CinIdentities id) {
        return new IdentitiesOkListener(id);
    }

    @Override
    public final void onClick(View v) {
        CinIdentities.checkAddIdentityOf(identities);
    }
}
