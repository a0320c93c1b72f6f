/*
 * Dialog button handler that, on any click, revokes the identity with the stored uuid on the
 * CinIdentities instance it was created with, passing the force flag through unchanged. Which
 * button was pressed is ignored, and instances come only from create because the constructor is
 * private.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinIdentities;

public final class IdentitiesActionListener implements DialogInterface.OnClickListener {
    private final CinIdentities identities;
    private final String uuid;
    private final boolean force;

    private IdentitiesActionListener(CinIdentities id, String uuid, boolean force) {
        this.identities = id;
        this.uuid = uuid;
        this.force = force;
    }

    public static IdentitiesActionListener create(CinIdentities id, String uuid, boolean force) {
        return new IdentitiesActionListener(id, uuid, force);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CinIdentities.revokeIdentity(identities, uuid, force);
    }
}
