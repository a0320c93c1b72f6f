package unnamed;

import com.beltefen.capturein.CinIdentities;

/**
 * The server revoked an identity, which was deleted here: the list is reloaded, as after a download.
 */
public final class RevokedDetectedReceiver extends CertificateDownloadedReceiver {

    public RevokedDetectedReceiver(CinIdentities identities) {
        super(identities);
    }
}
