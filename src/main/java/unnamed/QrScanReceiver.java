/*
 * Broadcast receiver tied to a CinQRScannerActivity that handles a scanned QR text. It first
 * clears the progress dialog and the timeout timer. It then obtains a helper object by reflection
 * and finishes the activity if that helper is missing or reports not ready. Next it parses the
 * qrText extra with QrTextParser: revoke codes go to the identities screen, and other valid codes
 * move on only when the URL looked up for their token equals the parsed URL. Mismatched and
 * unsupported codes show a throttled toast and restart the preview, and any throwable escapes
 * unchecked through sneakyThrow.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.beltefen.capturein.CinIdentities;
import com.beltefen.capturein.CinQRScannerActivity;

public final class QrScanReceiver extends BroadcastReceiver {
    /**
     * Delta table read by decodeString; each byte used is added to the previous character to
     * produce the next one.
     */
    private static final byte[] STRING_TABLE = {10, -83, 92, 66};
    private static int stringState = 100;
    /**
     * The activity whose dialog, timers, toast and helper object this receiver reads and replaces
     * through CinQRScannerActivity's static accessors.
     */
    final CinQRScannerActivity activity;

    public QrScanReceiver(final CinQRScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle extras;
        try {
            CinQRScannerActivity.getLogger().debug("received broadcast");
            Crashlytics.log("CinQRScanner mMessageReceiver started");
            // The broadcast ends the wait, so the dialog and the timeout timer are cleared before
            // any reflective step that could throw.
            CinQRScannerActivity.dismissProgressDialog(this.activity);
            if (CinQRScannerActivity.getTimeoutTimer(this.activity) != null) {
                CinQRScannerActivity.getTimeoutTimer(this.activity).cancel();
            }
            Object database;
            try {
                // Calls the static method ˊ(Context) on the class named by decodeString, passing
                // the application context; its result is stored as the activity's helper object.
                database = ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (short) 0))
                        .getMethod("\u02ca", Context.class).invoke(null, this.activity.getApplicationContext());
            } catch (Throwable e) {
                // Reflection wraps an exception thrown by the invoked method in
                // InvocationTargetException, and getCause() rethrows the original.
                throw e.getCause();
            }
            CinQRScannerActivity.setDatabaseHelper(this.activity, database);
            if (CinQRScannerActivity.getDatabaseHelper(this.activity) != null) {
                Object dbh = CinQRScannerActivity.getDatabaseHelper(this.activity);
                boolean ready;
                try {
                    // Calls the instance method ˊ() of the same class on the helper; its Boolean
                    // result decides whether the activity finishes.
                    ready = (Boolean) ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (short) 0))
                            .getMethod("\u02ca", null).invoke(dbh, null);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                if (!ready) {
                    CinQRScannerActivity.getLogger().warn("database not ready - finishing");
                    // finish() only schedules the activity to close and onReceive does not return
                    // here, so the qrText extra below is still processed.
                    this.activity.finish();
                }
            } else {
                CinQRScannerActivity.getLogger().warn("database not ready - finishing");
                this.activity.finish();
            }
            // If the intent is null or carries no qrText extra, all QR handling is skipped and
            // only the final log runs.
            extras = intent ==  null ?  null : intent.getExtras();
            if (extras != null && extras.containsKey("qrText")) {
                String qrText = extras.getString("qrText");
                // Null or empty text is not logged but is still passed to QrTextParser.
                if (qrText != null && qrText.length() > 0) {
                    CinQRScannerActivity.getLogger().info("resolve QR text: {}", qrText);
                }
                // The parser's valid, recognized, action, authTokenId and cinUrl fields drive
                // every branch below.
                QrTextParser resolvedQr = new QrTextParser(this.activity.getApplicationContext(), qrText);
                if (resolvedQr.valid) {
                    CinQRScannerActivity.getLogger().debug("resolved Qr initialized, returned validity status {}", Boolean.valueOf(resolvedQr.valid));
                    boolean revokeRequest = false;
                    // A REVOKE action hands the raw text to the identities screen and skips the
                    // URL comparison entirely.
                    if (resolvedQr.action ==  AuthAction.REVOKE) {
                        revokeRequest = true;
                        CinQRScannerActivity.openIdentitiesWithQr(this.activity, qrText);
                    }
                    if (!revokeRequest) {
                        String dbSpUrl = null;
                        boolean matchAuthTokenId = false;
                        // Every action except ENROLL asks the lookup to match on the auth token
                        // id; for example, ENROLL passes false and FIDOREG never reaches the
                        // lookup.
                        if (resolvedQr.action !=  AuthAction.ENROLL) {
                            matchAuthTokenId = true;
                        }
                        // dbSpUrl stays null when the helper is missing or not ready, and that
                        // null later routes to the mismatch branch.
                        if (CinQRScannerActivity.getDatabaseHelper(this.activity) != null) {
                            Object dbh = CinQRScannerActivity.getDatabaseHelper(this.activity);
                            boolean ready;
                            try {
                                ready = (Boolean) ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (short) 0))
                                        .getMethod("\u02ca", null).invoke(dbh, null);
                            } catch (Throwable e) {
                                throw e.getCause();
                            }
                            if (ready) {
                                // FIDOREG and WINREVOKE take the URL straight from the parsed
                                // code, so with a ready helper they pass the comparison. Other
                                // actions look it up by auth token id through ˏ(String, boolean).
                                if (resolvedQr.action !=  AuthAction.FIDOREG && resolvedQr.action !=  AuthAction.WINREVOKE) {
                                    Object lookupDbh = CinQRScannerActivity.getDatabaseHelper(this.activity);
                                    String authTokenId = resolvedQr.authTokenId;
                                    try {
                                        dbSpUrl = (String) ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (short) 0))
                                                .getMethod("\u02cf", String.class, boolean.class)
                                                .invoke(lookupDbh, authTokenId, matchAuthTokenId);
                                    } catch (Throwable e) {
                                        throw e.getCause();
                                    }
                                } else {
                                    dbSpUrl = resolvedQr.cinUrl;
                                }
                            }
                        }
                        CinQRScannerActivity.getLogger().trace("dbSpUrl: {}", dbSpUrl);
                        // Only an exact match between the looked-up URL and the code's URL
                        // continues to CinIdentities; a null lookup result or any differing string
                        // goes to the else branch.
                        if (dbSpUrl != null && dbSpUrl.equals(resolvedQr.cinUrl)) {
                            // The retry timer is cancelled only on this success path; the mismatch
                            // branch leaves it untouched.
                            if (CinQRScannerActivity.getRetryTimer(this.activity) != null) {
                                CinQRScannerActivity.getRetryTimer(this.activity).cancel();
                            }
                            try {
                                ReflectiveLoader.forName(decodeString((short) 0, (short) 0, (short) 0))
                                        .getMethod("\uff9f", null).invoke(null, null);
                            } catch (Throwable e) {
                                throw e.getCause();
                            }
                            Intent cinIntent = new Intent(this.activity.getApplicationContext(), CinIdentities.class);
                            cinIntent.putExtra("qrText", qrText);
                            // NO_HISTORY keeps CinIdentities off the back stack once the user
                            // leaves it. CLEAR_TOP closes any activities above an existing
                            // instance.
                            cinIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            this.activity.startActivity(cinIntent);
                            this.activity.finish();
                        } else {
                            CinQRScannerActivity.getLogger().warn("dbSpUrl error. dbSpUrl: {}, resolvedQr.getCinUrl(): {}", dbSpUrl, resolvedQr.cinUrl);
                            // showThrottledToast gets false on a URL mismatch and true for an
                            // unsupported code below.
                            this.activity.showThrottledToast(false);
                            CinQRScannerActivity.restartPreviewLater(this.activity);
                        }
                    }
                } else if (resolvedQr.recognized) {
                    // The previous toast is cancelled first so that repeated
                    // recognized-but-invalid codes replace the message instead of queueing it; a
                    // duration of 1 is Toast.LENGTH_LONG.
                    if (CinQRScannerActivity.getToast(this.activity) != null) {
                        CinQRScannerActivity.getToast(this.activity).cancel();
                    }
                    CinQRScannerActivity.setToast(this.activity, Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(2131231128), 1));
                    CinQRScannerActivity.getToast(this.activity).show();
                } else {
                    CinQRScannerActivity.getLogger().warn("Unsupported QR code found, restarting preview");
                    this.activity.showThrottledToast(true);
                    CinQRScannerActivity.restartPreviewLater(this.activity);
                }
            }
            Crashlytics.log("CinQRScanner mMessageReceiver finished");
        } catch (Throwable thrown) {
            // Covers the whole body, including the causes rethrown from reflection, so checked
            // throwables leave onReceive undeclared.
            throw sneakyThrow(thrown);
        }
    }

    // Rebuilds an obfuscated string from a start character and the delta table.
    private static String decodeString(short lengthOffset, short indexOffset, short charOffset) {
        // The first character comes from current, and each later one adds the next table byte
        // starting at index. The string is length characters long; for example, a lengthOffset of
        // -1 gives 5 characters.
        int index = indexOffset * 3 + 4;
        int current = 5568 - charOffset * 4;
        int length = 1 - lengthOffset * 4;
        int position = 0;
        byte[] table = STRING_TABLE;
        char[] chars = new char[length];
        int last = length - 1;
        if (table == null) {
            current = last + index;
            index++;
        }
        while (true) {
            chars[position] = (char) current;
            if (position == last) {
                return new String(chars);
            }
            position++;
            current += table[index];
            index++;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
