/*
 * Sends the challenge step of the login: getBody reads the generated challenge and its signed
 * response from the activity and serializes both fields as JSON bytes.
 */
package unnamed;

import com.beltefen.capturein.view.activity.WindowsLoginActivity;

public final class PostChallengeRequest extends ApiRequest {
    final WindowsLoginActivity activity;

    public PostChallengeRequest(WindowsLoginActivity activity, PostChallengeSuccessListener listener,
                                PostChallengeErrorListener errorListener) {
        super(1, null, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public final byte[] getBody() {
        JsonBuilder builder = new JsonBuilder();
        builder.add("GeneratedChallenge", WindowsLoginActivity.getChallenge(activity));
        builder.add("SignedChallenge", WindowsLoginActivity.getChallengeResponse(activity));
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return new JsonConverter().toJson(builder).getBytes();
    }
}
