/*
 * Handles the login-complete broadcast for a CinIdentities screen. If the database is ready, it
 * dismisses the screen's dialogs, calls a static method on a reflectively loaded class, and then
 * reads the intent extras to pick which result showQrError displays. On success it first calls a
 * method on the session helper with the screen's URL string. For voting, resultDescrInt codes
 * choose between action codes. If the database isn't ready, it finishes the screen instead. Every
 * throwable, checked or not, leaves onReceive unchanged through sneakyThrow.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beltefen.capturein.CinIdentities;

public final class LoginCompleteReceiver extends BroadcastReceiver {
  /**
   * Delta table for decodeString; onReceive also reads element 3 to build the seed passed to it.
   */
  private static final byte[] encodedKey = {100, -123, -26, -1};
  private static int keyOffset = 238;
  final CinIdentities identities;

  public LoginCompleteReceiver(CinIdentities identities) {
    this.identities = identities;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    try {
      CinIdentities.getLogger(identities).debug("mLoginCompleteReceived started");

      // When the database isn't ready, no extras are read and the screen is finished instead.
      if (CinIdentities.isDatabaseReady(identities)) {
        CinIdentities.dismissDialogsOf(identities);
        try {
          // encodedKey[3] is -1, so seed is 0 and decodeString returns a one-character string.
          byte seed = (byte) (encodedKey[3] + 1);
          ReflectiveLoader
              .forName(decodeString(seed, seed, seed))
              .getMethod("\u02cb\u0971")
              .invoke(null);
        } catch (Throwable e) {
          // Reflection wraps exceptions thrown inside the invoked method; rethrowing the cause
          // passes on the original, which the outer catch then rethrows unchecked.
          throw e.getCause();
        }

        // Without a restError extra, no result is shown and only a warning is logged.
        if (intent != null && intent.hasExtra("restError")) {
          Bundle bundle = intent.getExtras();
          boolean loginIsError = bundle.getBoolean("restError");
          // A missing isVoting flag defaults to false, so the broadcast is handled as a plain
          // login.
          boolean isVoting = bundle.getBoolean("isVoting", false);

          String resultDescrInt = null;
          // resultDescrInt stays null when the key is absent, and the voting branch below logs
          // that as an error but still shows FIRST.
          if (bundle.containsKey("resultDescrInt")) {
            CinIdentities.getLogger(identities).debug("mLoginCompleteReceived Voting resultDescr detected");
            resultDescrInt = bundle.getString("resultDescrInt");
          }

          CinIdentities.getLogger(identities).debug("login complete, loginIsError: {}", loginIsError);

          // Errors always map to the SECOND action code, for VOTE or LOGIN depending on isVoting.
          if (loginIsError) {
            //error
            if (isVoting) {
              CinIdentities.showQrError(identities, AuthAction.VOTE, AuthAction.ActionCodes.SECOND);
            } else {
              CinIdentities.showQrError(identities, AuthAction.LOGIN, AuthAction.ActionCodes.SECOND);
            }
          } else {
            //success
            Object sessionHelper = CinIdentities.getSessionHelper(identities);
            String urlString = CinIdentities.getUrlString(identities);
            // This runs before any result is shown, so an exception here skips showQrError
            // entirely.
            try {
              byte seed = (byte) (encodedKey[3] + 1);
              ReflectiveLoader
                  .forName(decodeString(seed, seed, seed))
                  .getMethod("\u02bb\u0971", String.class)
                  .invoke(sessionHelper, urlString);
            } catch (Throwable e) {
              throw e.getCause();
            }

            if (isVoting) {
              if (resultDescrInt != null) {
                // Codes are compared as strings: "200" or "201" gives FIRST, "210" or "211" gives
                // THIRD, and any other value, such as "500", is logged as unexpected and falls
                // back to FIRST.
                if (resultDescrInt.equalsIgnoreCase("200") || resultDescrInt.equalsIgnoreCase("201")) {
                  CinIdentities.getLogger(identities).debug("mLoginCompleteReceived Voting resultDescr: {}", resultDescrInt);
                  CinIdentities.showQrError(identities, AuthAction.VOTE, AuthAction.ActionCodes.FIRST);
                } else if (resultDescrInt.equalsIgnoreCase("210") || resultDescrInt.equalsIgnoreCase("211")) {
                  CinIdentities.getLogger(identities).debug("mLoginCompleteReceived Voting resultDescr: {}", resultDescrInt);
                  CinIdentities.showQrError(identities, AuthAction.VOTE, AuthAction.ActionCodes.THIRD);
                } else {
                  CinIdentities.getLogger(identities).error("mLoginCompleteReceived Voting unexpected resultDescr: {}", resultDescrInt);
                  CinIdentities.showQrError(identities, AuthAction.VOTE, AuthAction.ActionCodes.FIRST);
                }
              } else {
                CinIdentities.getLogger(identities).error("mLoginCompleteReceived Voting resultDescr is null");
                CinIdentities.showQrError(identities, AuthAction.VOTE, AuthAction.ActionCodes.FIRST);
              }
            } else {
              CinIdentities.showQrError(identities, AuthAction.LOGIN, AuthAction.ActionCodes.FIRST);
            }
          }
        } else {
          CinIdentities.getLogger(identities).warn("no intent received");
        }
      } else {
        CinIdentities.getLogger(identities).warn("database not ready - finishing");
        identities.finish();
      }

      // Logged after both database branches, but skipped if anything above threw.
      CinIdentities.getLogger(identities).trace("finished");
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Builds a string from a start value and the character deltas in encodedKey.
  private static String decodeString(short lengthSeed, int indexSeed, short valueSeed) {
    // With all seeds 0: length = 1, dataIdx = 4 and value is the start value; the loop stores
    // chars[0], sees i == last and returns before reading encodedKey. A positive lengthSeed would
    // make length negative and the array allocation fail.
    int length = 1 - lengthSeed * 4;
    int value = valueSeed * 3 + 5568;
    int dataIdx = 4 - indexSeed * 2;
    int i = -1;
    byte[] data = encodedKey;
    char[] chars = new char[length];
    int last = length - 1;
    if (data == null) {
      value = last + dataIdx;
      dataIdx++;
    }
    while (true) {
      i++;
      chars[i] = (char) value;
      if (i == last) {
        return new String(chars);
      }
      value += data[dataIdx];
      dataIdx++;
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the throwable is rethrown unchanged; the RuntimeException return
    // type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
