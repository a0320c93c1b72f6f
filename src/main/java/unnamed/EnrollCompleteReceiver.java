/*
 * Receiver for the end of an enrolment, or of a FIDO registration when built with
 * AuthAction.FIDOREG. It runs a static method on the session helper's class, reports success or
 * failure for its action, and reloads the identity list if the adapter exists.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltefen.capturein.CinIdentities;

/**
 * The enrolment (or, as FidoRegCompleteReceiver, the FIDO registration) ended: the operation is over, its result
 * is shown and the list reloaded.
 */
public class EnrollCompleteReceiver extends BroadcastReceiver {

    private final CinIdentities identities;
    /**
     * Chosen at construction and passed with every result, so one receiver class serves both
     * flows.
     */
    private final AuthAction action;

    public EnrollCompleteReceiver(CinIdentities identities) {
        this(identities, AuthAction.ENROLL);
    }

    EnrollCompleteReceiver(CinIdentities identities, AuthAction action) {
        this.identities = identities;
        this.action = action;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object sessionHelper = CinIdentities.getSessionHelper(identities);
        try {
            // Looks up the public no-argument method with this literal name on the helper's
            // runtime class and calls it with a null receiver; a missing method or a throwing call
            // is rethrown as IllegalStateException.
            sessionHelper.getClass().getMethod("\u02cb\u0971").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The default is true, so an intent without "restError" is reported as a failure.
        boolean error = intent.getBooleanExtra("restError", true);
        CinIdentities.showQrError(identities, action,
                error ? AuthAction.ActionCodes.SECOND : AuthAction.ActionCodes.FIRST);
        IdentityListAdapter adapter = CinIdentities.getAdapter(identities);
        // The adapter can be null; then only the result is shown.
        if (adapter != null) {
            adapter.reloadIdentities();
            adapter.notifyDataSetChanged();
        }
    }
}
