package unnamed;

import com.beltefen.capturein.CinIdentities;

/**
 * The FIDO registration ended: handled as an ended enrolment, with the registration's result.
 */
public final class FidoRegCompleteReceiver extends EnrollCompleteReceiver {

    public FidoRegCompleteReceiver(CinIdentities identities) {
        super(identities, AuthAction.FIDOREG);
    }
}
