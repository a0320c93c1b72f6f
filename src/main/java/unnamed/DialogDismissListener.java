/*
 * Dialog button listener that logs through IdentityDialogHost's logger and finishes the given
 * CinAddIdentity, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltefen.capturein.CinAddIdentity;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    
    final IdentityDialogHost owner;
    final CinAddIdentity identity;

    DialogDismissListener(final IdentityDialogHost host, final CinAddIdentity addIdentity) {
        super();
        owner = host;
        identity = addIdentity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        IdentityDialogHost.logger.trace("dialog dismissed, finishing");
        identity.finish();
    }
}
