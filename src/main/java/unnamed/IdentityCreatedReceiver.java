/*
 * Receiver for a finished identity save. It closes and clears the progress dialog, clears the
 * save-in-progress flag, runs a static method on the service's class, then opens the identities
 * screen on top of the task and finishes the add screen.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinAddIdentity;
import com.beltefen.capturein.CinIdentities;

/**
 * The identity was saved ("identityCreated"): the list of identities opens, with the scanned code if there was
 * one.
 */
public final class IdentityCreatedReceiver extends BroadcastReceiver {

    private final CinAddIdentity activity;

    public IdentityCreatedReceiver(CinAddIdentity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ProgressDialog progressDialog = CinAddIdentity.getProgressDialog(activity);
        // The dialog may be missing or already hidden; either way it is cleared just after.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        CinAddIdentity.clearProgressDialog(activity);
        CinAddIdentity.setSaveInProgress(activity, false);
        try {
            // Looks up the public no-argument method with this literal name on the service's
            // runtime class and calls it with a null receiver; failures become
            // IllegalStateException, which stops the steps below.
            activity.service.getClass().getMethod("\uff9f").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Intent identities = new Intent(activity, CinIdentities.class);
        // Read from the intent that started the add screen, not from the broadcast.
        String qrText = activity.getIntent().getStringExtra("qrText");
        if (qrText != null) {
            identities.putExtra("qrText", qrText);
        }
        // With CLEAR_TOP, if an identities screen is already in the task, the activities above it
        // are closed and it is brought to the front.
        identities.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(identities);
        activity.finish();
    }
}
