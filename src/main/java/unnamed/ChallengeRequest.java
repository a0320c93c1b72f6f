/*
 * Builds an API request to the given URL whose body is a JSON object that holds the stored
 * challenge under the key GeneratedChallenge. Register-specific callbacks receive the response and
 * any error.
 */
package unnamed;

import com.beltefen.capturein.services.CinRestFidoRegister;

public final class ChallengeRequest extends ApiRequest {
    final CinRestFidoRegister register;
    final String challenge;

    public ChallengeRequest(final CinRestFidoRegister register, final String url,
                            final RegisterResponseCallback responseCallback, final RegisterErrorCallback errorCallback, final String challenge) {
        super(1, url, responseCallback, errorCallback);
        this.register = register;
        this.challenge = challenge;
    }

    @Override
    public final byte[] getBody() {
        final JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.add("GeneratedChallenge", this.challenge);
        final JsonConverter converter = new JsonConverter();

        // getBytes encodes the JSON text with the platform default charset.
        return converter.toJson(jsonBuilder).getBytes();
    }
}
