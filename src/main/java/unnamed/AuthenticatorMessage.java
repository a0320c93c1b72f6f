package unnamed;

/**
 * An authenticator's message in a FIDO UAF response: its protocol and its base64url TLV data.
 */
public final class AuthenticatorMessage {

    public String protocol;
    public String data;
}
