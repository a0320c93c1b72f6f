/*
 * Handles the broadcast sent when a provider-list fetch completes. It clears the activity's
 * fetching flag, cancels the pending timeout and copies the date, error flag, provider data, hash
 * and no-connection flag from the intent extras. On success it records the fetch time, dismisses
 * progress and opens the database. An error with the no-connection flag loads a database helper by
 * reflection, starts a DataFetchTask and shows a retry dialog; any other error reports the
 * connection state to the activity. A missing intent or missing extras counts as an error without
 * the no-connection flag.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beltefen.capturein.CinKnoxActivity;
import com.beltefen.capturein.R;

public final class SpListFetchReceiver extends BroadcastReceiver {
    private static final byte[] encodedBytes = {6, (byte) 146, (byte) 166, 11};
    private static int unusedSeed = 185;
    final CinKnoxActivity activity;

    public SpListFetchReceiver(CinKnoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String dateTime = "";
        // Defaults to true, so a broadcast without the splistError extra takes the failure path.
        boolean error = true;
        boolean noConnection = false;

        CinKnoxActivity.getLog().debug("mSpListFetchCompleteReceived started");

        CinKnoxActivity.clearFetchingSpList(activity);

        // Removing the timeout runnable keeps it from running for a fetch whose result has already
        // arrived.
        CinKnoxActivity.getMainHandler(activity).removeCallbacks(CinKnoxActivity.getFetchTimeoutRunnable(activity));

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("splistDateTime")) {
                    dateTime = extras.getString("splistDateTime");
                }
                if (extras.containsKey("splistError")) {
                    // Bundle.getBoolean returns the default true if the value is not a boolean.
                    error = extras.getBoolean("splistError", true);
                }
                if (extras.containsKey("splistProviders")) {
                    CinKnoxActivity.setPendingData(activity, extras.getString("splistProviders"));
                }
                if (extras.containsKey("splistSha1")) {
                    CinKnoxActivity.setPendingKey(activity, extras.getString("splistSha1"));
                }
                if (extras.containsKey("splistNoConnectionFlag")) {
                    noConnection = extras.getBoolean("splistNoConnectionFlag", false);
                }
            }
        }

        CinKnoxActivity.getLog().trace("spListDateTime: {}", dateTime);

        if (!error) {
            CinKnoxActivity.setLastSpFetchTime(activity, CinKnoxActivity.currentUtcTime());
            CinKnoxActivity.dismissProgressDialogFor(activity);
            CinKnoxActivity.openDatabaseFor(activity);
        } else {
            if (noConnection) {
                CinKnoxActivity activity = this.activity;
                CinKnoxActivity.log.debug("started");
                Context applicationContext = activity.getApplicationContext();
                Object dbHelper;
                try {
                    Object[] args = {applicationContext};
                    // Looks up a class by a name built at run time and invokes its static method
                    // taking one Context, passing the application context. The result becomes
                    // activity.dbHelper.
                    dbHelper = ReflectiveLoader.forName(decodeString((byte) 0, 0, (short) 0))
                            .getMethod("\u02ca", Context.class).invoke(null, args);
                } catch (Throwable e) {
                    // Rethrows the cause carried by the reflection exception, unchecked, instead
                    // of the wrapper.
                    throw sneakyThrow(e.getCause());
                }
                activity.dbHelper = dbHelper;
                new DataFetchTask(activity, null).execute(new Void[0]);
                activity.dismissProgressDialog();
                // Any dialog already showing is dismissed first, so only the new error dialog
                // remains on screen.
                if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
                    activity.alertDialog.dismiss();
                }
                if (activity.errorDialog != null && activity.errorDialog.isShowing()) {
                    activity.errorDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(true);
                builder.setTitle(R.string.action_database_error);
                builder.setMessage(R.string.error_database);
                // The retry button re-requests the provider list through SpListRetryListener.
                builder.setPositiveButton(R.string.error_retry, new SpListRetryListener(activity));
                builder.setNegativeButton(R.string.error_ignore, new NegativeClickListener(activity));
                builder.setOnCancelListener(new CancelListener(activity));
                activity.errorDialog = builder.create();
                activity.errorDialog.show();
                CinKnoxActivity.log.trace("finished");
            } else {
                activity.handleConnectionState(true, false);
            }
        }

        // Logged after branching, so it shows the pending data as set from this broadcast's extras
        // when they were present.
        CinKnoxActivity.getLog().trace("spListError: {}, spListDateTime: {}, spListProviders: {}",
                error, dateTime, CinKnoxActivity.getPendingData(activity));
        CinKnoxActivity.getLog().trace("mSpListFetchCompleteReceived finished");
    }

    // Decodes an obfuscated string from the byte table.
    private static String decodeString(byte seed, int length, short offset) {
        byte[] data = encodedBytes;
        int charCount = 1 + offset * 2;
        int key = 5568 + length * 2;
        int index = 0;
        int byteIndex = 4 + seed * 3;

        char[] result = new char[charCount];
        int lastIndex = charCount - 1;

        if (data == null) {
            key = -key;
            key = lastIndex + key;
            byteIndex = byteIndex + 1;
        }

        while (true) {
            result[index] = (char) key;
            if (index == lastIndex) {
                return new String(result);
            }
            byte delta = data[byteIndex];
            index = index + 1;
            key = key - delta;
            byteIndex = byteIndex + 1;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable propagates with its own type and the declared
        // return value is never produced.
        throw (T) thrown;
    }
}
