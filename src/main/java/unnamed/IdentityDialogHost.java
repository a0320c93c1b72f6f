/*
 * Calls the activity's service by reflection on the background thread, createIdentity for a new
 * identity or updateIdentity with the given uuid, and returns the saved uuid or null.
 * onPostExecute then runs on the main thread and clears the activity's save-in-progress flag. With
 * a uuid it broadcasts that uuid; with null it dismisses the progress dialog and shows a modal
 * database error.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.beltefen.capturein.CinAddIdentity;
import com.beltefen.capturein.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves an identity in the background: a new one with its own key pair, or a new name and colour for an existing
 * one. Success is told as "identityCreated" (extra uuid); a failure is shown, and its OK closes the add screen.
 */
public final class IdentityDialogHost extends AsyncTask<Void, Void, String> {

    static final Logger logger = LoggerFactory.getLogger(IdentityDialogHost.class);

    private final CinAddIdentity activity;
    private final String name;
    private final int color;
    private final boolean update;
    private final String uuid;

    public IdentityDialogHost(CinAddIdentity activity, String name, int color, boolean update, String uuid) {
        this.activity = activity;
        this.name = name;
        this.color = color;
        this.update = update;
        this.uuid = uuid;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The service methods are looked up by name and signature at run time, so a mismatch shows
        // up only as a ReflectiveOperationException and a null result.
        Object service = activity.service;
        try {
            if (update) {
                service.getClass().getMethod("updateIdentity", String.class, String.class, int.class)
                        .invoke(service, uuid, name, color);
                // updateIdentity's return value is ignored, so success reports the uuid that was
                // passed in.
                return uuid;
            }
            // A null return from createIdentity reaches onPostExecute as null and takes the error
            // path.
            return (String) service.getClass().getMethod("createIdentity", String.class, int.class)
                    .invoke(service, name, color);
        } catch (ReflectiveOperationException e) {
            // Invocation wraps the service's own exception, so the cause's message is logged when
            // there is one.
            logger.error("could not save the identity: {}", e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String savedUuid) {
        // Cleared on both paths, before the broadcast or the alert.
        CinAddIdentity.setSaveInProgress(activity, false);
        if (savedUuid != null) {
            logger.debug("identity {} saved", savedUuid);
            LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(new Intent("identityCreated").putExtra("uuid", savedUuid));
            return;
        }
        ProgressDialog progressDialog = CinAddIdentity.getProgressDialog(activity);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Not cancelable, so only the OK button closes it; that button's listener gets this task
        // and the activity.
        new AlertDialog.Builder(activity).setCancelable(false).setTitle(R.string.title_warning)
                .setMessage(R.string.error_database).setPositiveButton("OK", new DialogDismissListener(this, activity))
                .create().show();
    }
}
