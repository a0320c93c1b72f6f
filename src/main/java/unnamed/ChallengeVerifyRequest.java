/*
 * Describes a request carrying a generated challenge, its signed form and a certificate, and
 * serializes those three strings as a JSON body for the given URL.
 */
package unnamed;

import com.beltefen.capturein.services.CinRestWinRevoke;

public final class ChallengeVerifyRequest extends ApiRequest {
   final CinRestWinRevoke   revokeService;
   final String      generatedChallenge;
   final String      signedChallenge;
   final String      certificate;

   public ChallengeVerifyRequest(CinRestWinRevoke revokeService, String url, WinRevokeResponseHandler responseHandler, Serializer serializer, String generatedChallenge, String signedChallenge, String certificate) {
      super(1, url, responseHandler, serializer);
      this.revokeService = revokeService;
      this.generatedChallenge = generatedChallenge;
      this.signedChallenge = signedChallenge;
      this.certificate = certificate;
   }

   @Override
   public final byte[] getBody() {
      JsonBuilder json = new JsonBuilder();
      // The keys are sent exactly as written, including capitalization, in the order added.
      json.add("GeneratedChallenge", this.generatedChallenge);
      json.add("SignedChallenge", this.signedChallenge);
      json.add("Certificate", this.certificate);
      // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
      return new JsonConverter().toJson(json).getBytes();
   }
}
