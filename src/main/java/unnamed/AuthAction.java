/*
 * Lists the authentication actions the app distinguishes, each with a display label that toString
 * returns and fromLabel maps back to the constant. For each action the enum supplies a header icon
 * resource. Together with a choice code from ActionCodes, it also supplies the title and message
 * for an AlertDialog. getAllActions builds its list by hand, and fromLabel searches only that
 * list, so a new constant must be added there before it can be found by label.
 */
package unnamed;

import android.app.AlertDialog;

import com.beltefen.capturein.R;

import java.util.ArrayList;

/**
 * Auth actions
 */
public enum AuthAction {

    LOGIN("Login"),
    ENROLL("Enroll"),
    REVOKE("Revoke"),
    VOTE("Vote"),
    FIDOREG("FidoReg"),
    WINREVOKE("WinRevoke"),
    PWRESET("PwReset");

    /**
     * Text that toString returns; fromLabel compares against it exactly, so case matters.
     */
    private final String asString;

    private AuthAction(String asString) {
        this.asString = asString;
    }

    /**
     * WINREVOKE and PWRESET have no case and fall to default, returning 0, which is not a valid
     * resource id.
     */
    public int getIconResId() {
        switch (this) {
            case ENROLL: {
                return R.drawable.ui_authactionheader_activatetoken_white_24dp;
            }
            case FIDOREG: {
                return R.drawable.ui_authactionheader_activatefido_white_24dp;
            }
            case LOGIN: {
                return R.drawable.ui_authactionheader_usetoken_white_24dp;
            }
            case REVOKE: {
                return R.drawable.ui_authactionheader_deletetoken_white_24dp;
            }
            case VOTE: {
                return R.drawable.ui_authactionheader_votewithtoken_white_24dp;
            }

            default: {
                return 0;
            }
        }
    }

    /**
     * Replaces the enum name with the label, so FIDOREG prints as "FidoReg". fromLabel depends on
     * this text, not on name().
     */
    @Override
    public String toString() {
        return asString;
    }

    /**
     * Sets the title and message for one action and choice on the given builder and returns that
     * same builder. A choice with no case, such as THIRD for anything other than REVOKE and VOTE, leaves
     * the builder untouched.
     */
    public static AlertDialog.Builder applyDialogText(AuthAction action, int choice, final AlertDialog.Builder dlgBuilder) {
        // A null action throws NullPointerException at this switch. PWRESET has no case, so its
        // builder comes back unchanged for any choice. For example, applyDialogText(VOTE, 3, b)
        // sets the token details title and message, the same strings that REVOKE uses with THIRD.
        switch (action) {

            case ENROLL:
                switch (choice) {
                    case ActionCodes.FIRST:
                        dlgBuilder.setTitle(R.string.dialog_tokenEnroll_Title);
                        dlgBuilder.setMessage(R.string.dialog_tokenEnroll_Message);
                        break;
                    case ActionCodes.SECOND:
                        dlgBuilder.setTitle(R.string.dialog_cancelEnroll_Title);
                        dlgBuilder.setMessage(R.string.dialog_cancelEnroll_Message);
                        break;
                }
                break;
            case FIDOREG:
                switch (choice) {
                    case ActionCodes.FIRST:
                        dlgBuilder.setTitle(R.string.dialog_tokenFidoReg_Title);
                        dlgBuilder.setMessage(R.string.dialog_tokenFidoReg_Message);
                        break;
                    case ActionCodes.SECOND:
                        dlgBuilder.setTitle(R.string.dialog_cancelFidoReg_Title);
                        dlgBuilder.setMessage(R.string.dialog_cancelFidoReg_Message);
                        break;
                }
                break;
            case LOGIN:
                switch (choice) {
                    case ActionCodes.FIRST:
                        dlgBuilder.setTitle(R.string.dialog_tokenLogin_Title);
                        dlgBuilder.setMessage(R.string.dialog_tokenLogin_Message);
                        break;
                    case ActionCodes.SECOND:
                        dlgBuilder.setTitle(R.string.dialog_cancelLogin_Title);
                        dlgBuilder.setMessage(R.string.dialog_cancelLogin_Message);
                        break;
                }
                break;
            case REVOKE:
                switch (choice) {
                    case ActionCodes.FIRST:
                        dlgBuilder.setTitle(R.string.dialog_tokenRevoke_Title);
                        dlgBuilder.setMessage(R.string.dialog_tokenRevoke_Message);
                        break;
                    case ActionCodes.SECOND:
                        dlgBuilder.setTitle(R.string.dialog_cancelRevoke_Title);
                        dlgBuilder.setMessage(R.string.dialog_cancelRevoke_Message);
                        break;
                    // REVOKE and VOTE have a third choice.
                    case ActionCodes.THIRD:
                        dlgBuilder.setTitle(R.string.dialog_tokenDetails_Title);
                        dlgBuilder.setMessage(R.string.dialog_tokenDetails_Message);
                        break;
                }
                break;
            case VOTE:
                switch (choice) {
                    case ActionCodes.FIRST:
                        // VOTE takes its titles from the qr option strings, while every other
                        // action uses dialog title strings.
                        dlgBuilder.setTitle(R.string.qr_option_vote);
                        dlgBuilder.setMessage(R.string.dialog_tokenVote_Message);
                        break;
                    case ActionCodes.SECOND:
                        dlgBuilder.setTitle(R.string.qr_option_cancel);
                        dlgBuilder.setMessage(R.string.dialog_cancelVote_Message);
                        break;
                    case ActionCodes.THIRD:
                        dlgBuilder.setTitle(R.string.dialog_tokenDetails_Title);
                        dlgBuilder.setMessage(R.string.dialog_tokenDetails_Message);
                        break;
                }
                break;
            case WINREVOKE:
                switch (choice) {
                    case ActionCodes.FIRST:
                        dlgBuilder.setTitle(R.string.dialog_tokenRevokeCert_Title);
                        dlgBuilder.setMessage(R.string.dialog_tokenRevokeCert_Message);
                        break;
                    case ActionCodes.SECOND:
                        dlgBuilder.setTitle(R.string.dialog_cancelRevokeCert_Title);
                        dlgBuilder.setMessage(R.string.dialog_cancelRevokeCert_Message);
                        break;
                }
                break;
        }
        // The same builder instance is returned, so callers can chain further builder calls.
        return dlgBuilder;
    }

    /**
     * Choice codes 1 to 3 that applyDialogText switches on; no code is 0.
     */
    public final static class ActionCodes {

        public final static int FIRST = 1;
        public final static int SECOND = 2;
        public final static int THIRD = 3;

        /**
         * The array is kept private and handed out only as a copy, so a caller changing the
         * returned array cannot alter this one.
         */
        private final static int[] VALUES = new int[]{
                FIRST,
                SECOND,
                THIRD
        };

        public static int[] getValues() {
            return VALUES.clone();
        }

        protected ActionCodes() {
        }
    }

    /**
     * A new list is built on each call, so callers may change it. Its order matches the
     * declaration order of the constants.
     */
    public static ArrayList<AuthAction> getAllActions() {
        ArrayList<AuthAction> items = new ArrayList<>();
        items.add(LOGIN);
        items.add(ENROLL);
        items.add(REVOKE);
        items.add(VOTE);
        items.add(FIDOREG);
        items.add(WINREVOKE);
        items.add(PWRESET);
        return items;
    }

    /**
     * A linear search over getAllActions. For example, "PwReset" returns PWRESET, but "PWRESET"
     * returns null because the label is compared case-sensitively. Null text also returns null,
     * since equals(null) is false.
     */
    public static AuthAction fromLabel(String text) {
        for(AuthAction action: getAllActions()) {
            if(action.toString().equals(text)){
                return action;
            }
        }
        return null;
    }
}
