/*
 * Handles the revoke-complete broadcast for a CinIdentities screen. If the database is ready, it
 * dismisses the screen's dialogs and calls a reflectively loaded static method. It then needs the
 * restError, opType and uuid extras before it acts. If the revoke succeeded and no mrRecord extra
 * is present, it calls a session-helper method chosen by opType, then reloads and refreshes the
 * identity adapter. In both outcomes it shows a REVOKE result through showQrError. If the database
 * isn't ready, it finishes the screen; throwables escape through sneakyThrow.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beltefen.capturein.CinIdentities;

public final class RevokeCompleteReceiver extends BroadcastReceiver {
  /**
   * Delta table read by decodeString.
   */
  private static final byte[] encodedKey = {37, -70, -85, 46};
  private static int keyOffset = 166;
  final CinIdentities identities;

  public RevokeCompleteReceiver(CinIdentities identities) {
    this.identities = identities;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    try {
      CinIdentities.getLogger(identities).debug("mRevokeCompleteReceived started");

      if (CinIdentities.isDatabaseReady(identities)) {
        CinIdentities.dismissDialogsOf(identities);
        try {
          // All-zero seeds make decodeString return a one-character string.
          ReflectiveLoader
              .forName(decodeString((byte) 0, 0, (byte) 0))
              .getMethod("\u02cb\u0971")
              .invoke(null);
        } catch (Throwable e) {
          throw e.getCause();
        }

        // All three extras are required; if any is missing, only a warning is logged.
        if (intent != null && intent.hasExtra("restError")
            && intent.hasExtra("opType")
            && intent.hasExtra("uuid")) {

          Bundle bundle = intent.getExtras();
          boolean revokeIsError = bundle.getBoolean("restError");
          // opType defaults to "", so a missing value takes the uuid branch below.
          String opType = bundle.getString("opType", "");
          String uuid = bundle.getString("uuid");
          String mrRecordPassed = null;

          // A present mrRecord skips the session-helper calls, the adapter reload and
          // checkAddIdentityOf; only the result is shown.
          if (bundle.containsKey("mrRecord")) {
            mrRecordPassed = bundle.getString("mrRecord");
          }

          CinIdentities.getLogger(identities).trace("revokeIsError: {}", revokeIsError);
          CinIdentities.getLogger(identities).trace("mrRecordPassed: {}", mrRecordPassed);

          if (!revokeIsError) {
            // opType "2" calls a no-argument helper method, while any other type passes uuid. In
            // both cases the Boolean result is unboxed and then discarded.
            if (opType.equals("2")
                && mrRecordPassed == null) {
              Object sessionHelper = CinIdentities.getSessionHelper(identities);
              try {
                ((Boolean)ReflectiveLoader
                    .forName(decodeString((byte) 0, 0, (byte) 0))
                    .getMethod("\u02cb\u141d")
                    .invoke(sessionHelper))
                    .booleanValue();
              } catch (Throwable e) {
                throw e.getCause();
              }
            } else if (mrRecordPassed == null) {
              Object sessionHelper = CinIdentities.getSessionHelper(identities);
              try {
                ((Boolean)ReflectiveLoader
                    .forName(decodeString((byte) 0, 0, (byte) 0))
                    .getMethod("\u02cf\u0971", String.class)
                    .invoke(sessionHelper, uuid))
                    .booleanValue();
              } catch (Throwable e) {
                throw e.getCause();
              }
            }
            // Reload comes before notifyDataSetChanged so the list redraws with fresh data; both
            // are skipped when there is no adapter.
            if (mrRecordPassed == null && CinIdentities.getAdapter(identities) != null) {
              CinIdentities.getAdapter(identities).reloadIdentities();
              CinIdentities.getAdapter(identities).notifyDataSetChanged();
            }
          }

          // The result is shown whether or not the helper calls ran; errors get SECOND and
          // successes get FIRST.
          if (revokeIsError) {
            CinIdentities.showQrError(identities, AuthAction.REVOKE, AuthAction.ActionCodes.SECOND);
          } else {
            CinIdentities.showQrError(identities, AuthAction.REVOKE, AuthAction.ActionCodes.FIRST);
          }
          if (mrRecordPassed == null) {
            CinIdentities.checkAddIdentityOf(identities);
          }
        } else {
          CinIdentities.getLogger(identities).warn("no intent received");
        }
      } else {
        CinIdentities.getLogger(identities).warn("database not ready - finishing");
        identities.finish();
      }

      CinIdentities.getLogger(identities).trace("finished");
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Builds a string from a start value and the character deltas in encodedKey.
  private static String decodeString(short valueSeed, int lengthSeed, int indexSeed) {
    // With seeds 0: length = 1 and dataIdx = 4; the loop stores chars[0] and returns before any
    // delta is read. Unlike the other receivers, deltas here are subtracted.
    int length = lengthSeed * 4 + 1;
    int dataIdx = indexSeed * 4 + 4;
    int value = 5568 - valueSeed * 4;
    int i = 0;
    byte[] data = encodedKey;
    char[] chars = new char[length];
    int last = length - 1;
    if (data == null) {
      value = last + -value;
      dataIdx++;
    }
    while (true) {
      chars[i] = (char) value;
      if (i == last) {
        return new String(chars);
      }
      i++;
      value += -data[dataIdx];
      dataIdx++;
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased, so the original throwable propagates unchecked; the return type only
    // serves the throw at the call site.
    throw (T) thrown;
  }
}
