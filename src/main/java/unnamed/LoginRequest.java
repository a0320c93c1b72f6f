package unnamed;

import com.beltefen.capturein.view.activity.WindowsLoginActivity;

final public class LoginRequest extends ApiRequest {
    final WindowsLoginActivity activity;

    /**
     * @param activity Activity that provides the login data
     * @param listener LoginSuccessListener to be invoked when the webserver responds successful
     * @param errorListener LoginErrorListener to be invoked when an error occurs
     */
    public LoginRequest(WindowsLoginActivity activity, LoginSuccessListener listener, LoginErrorListener errorListener) {
        super(1, null, listener, errorListener);
        this.activity = activity;
    }

    /**
     * Builds the data to send
     *
     * @return byte[] JSON payload of the request
     */
    @Override
    public final byte[] getBody() {
        JsonBuilder builder = new JsonBuilder();
        // The key names, including the plural KeyGenerationTimes, are sent verbatim. The values
        // are read from the activity when the payload is built.
        builder.add("UserUUID", WindowsLoginActivity.getUserUuid(activity));
        builder.add("PrivateKeyHash", WindowsLoginActivity.getPrivKeyFingerprint(activity));
        builder.add("KeyGenerationTimes", WindowsLoginActivity.getKeyGenerationTime(activity));
        builder.add("Certificate", WindowsLoginActivity.getCertificate(activity));
        // getBytes() uses the platform default charset, which on Android is UTF-8.
        return new JsonConverter().toJson(builder).getBytes();
    }
}
