/*
 * Response callback for a CinRestWinRevoke call. It logs the JSON response at assert level under
 * tag DEBUG, then calls sendCompletion with false only when resultStatus is 1200, and with true
 * otherwise.
 */
package unnamed;

import android.util.Log;

import com.beltefen.capturein.services.CinRestWinRevoke;

import org.json.JSONObject;

public final class WinRevokeResponseHandler implements RestResponse.ResponseCallback {
  final CinRestWinRevoke revoke;

  public WinRevokeResponseHandler(CinRestWinRevoke revoke) {
    this.revoke = revoke;
  }

  @Override
  public final void onResponse(Object response) {
    // A response that isn't a JSONObject throws ClassCastException here.
    JSONObject result = (JSONObject) response;
    Log.wtf("DEBUG", result.toString() + " ");

    // A missing resultStatus reads as -1, so it is handled like any other non-1200 status.
    if(result.optInt("resultStatus", -1) == 1200){
      CinRestWinRevoke.sendCompletion(revoke, false);
    } else {
      CinRestWinRevoke.sendCompletion(revoke, true);
    }
  }
}
