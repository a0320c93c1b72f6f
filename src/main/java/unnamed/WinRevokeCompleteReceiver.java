/*
 * Handles the completion broadcast for a WinRevoke operation on a CinIdentities screen. If the
 * database is ready, it dismisses dialogs, calls a reflectively loaded static method, and, if
 * restError is present, shows a WINREVOKE result through showQrError. If the database isn't ready,
 * it finishes the screen. In either case it then calls a reflectively loaded method on the session
 * helper and logs the Boolean it returns. Throwables escape through sneakyThrow.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beltefen.capturein.CinIdentities;

import org.slf4j.Logger;

public final class WinRevokeCompleteReceiver extends BroadcastReceiver {
  private static final byte[] encodedKey = {26, 70, 36, 2};
  private static int keyOffset = 228;
  final CinIdentities identities;

  public WinRevokeCompleteReceiver(CinIdentities identities) {
    this.identities = identities;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    try {
      CinIdentities.getLogger(identities).debug("mWinRevokeCompleteReceived started");

      if (CinIdentities.isDatabaseReady(identities)) {
        CinIdentities.dismissDialogsOf(identities);
        try {
          // Zero seeds make decodeString return a one-character string.
          ReflectiveLoader
              .forName(decodeString((short) 0, (short) 0, (byte) 0))
              .getMethod("\u02cb\u0971")
              .invoke(null);
        } catch (Throwable e) {
          throw e.getCause();
        }

        // Unlike the other receivers, a missing restError extra logs nothing here.
        if (intent != null && intent.hasExtra("restError")) {
          Bundle bundle = intent.getExtras();
          boolean revokeIsError = bundle.getBoolean("restError");
          CinIdentities.getLogger(identities).trace("windows revoke complete, error: {}", revokeIsError);

          if (revokeIsError) {
            CinIdentities.showQrError(identities, AuthAction.WINREVOKE, AuthAction.ActionCodes.SECOND);
          } else {
            CinIdentities.showQrError(identities, AuthAction.WINREVOKE, AuthAction.ActionCodes.FIRST);
          }
        }
      } else {
        CinIdentities.getLogger(identities).warn("database not ready - finishing");
        identities.finish();
      }

      // This runs after both database branches, so the session-helper call happens even right
      // after finish().
      Logger logger = CinIdentities.getLogger(identities);
      Object sessionHelper = CinIdentities.getSessionHelper(identities);
      boolean status;
      try {
        status = (Boolean) ReflectiveLoader
            .forName(decodeString((short) 0, (short) 0, (byte) 0))
            .getMethod("\ua78c")
            .invoke(sessionHelper);
      } catch (Throwable e) {
        throw e.getCause();
      }
      logger.trace("finished {}", status);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Builds a string from a start value and the character deltas in encodedKey.
  private static String decodeString(short indexSeed, short lengthSeed, byte valueSeed) {
    // With seeds 0: length = 1 and dataIdx = 4; chars[0] takes the start value, i becomes 1 and
    // equals length, so the method returns without reading encodedKey.
    int value = valueSeed * 2 + 5568;
    byte[] data = encodedKey;
    int dataIdx = indexSeed * 2 + 4;
    int i = 0;
    int length = 1 - lengthSeed * 3;
    char[] chars = new char[length];
    if (data == null) {
      dataIdx++;
      value += -length;
    }
    while (true) {
      int current = i;
      i++;
      chars[current] = (char) value;
      if (i == length) {
        return new String(chars);
      }
      byte delta = data[dataIdx];
      dataIdx++;
      value += -delta;
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The erased cast rethrows the throwable unchanged; the RuntimeException return type only lets
    // callers write throw.
    throw (T) thrown;
  }
}
