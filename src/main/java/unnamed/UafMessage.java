package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A FIDO UAF registration response: its header, the base64url registration data and the authenticator messages.
 */
public final class UafMessage {

    public UafHeader header;
    public String payload;
    public final List<AuthenticatorMessage> messages = new ArrayList<>();
}
