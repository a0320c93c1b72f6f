package unnamed;

import android.content.Context;

import com.beltefen.capturein.R;

/**
 * Reads the text of a CaptureIn code: {@code CAPINS;1.0;CINTS;<action>;CINTE;} followed by fields, each as
 * {@code <NAME>S;<value>;<NAME>E;}: LBL (the service's label), URL (where to send the operation), SID (the session
 * id), SPID (the service provider's id in the provider list) and MRREC (a mass-revoke record). A code is recognized
 * when it starts as a CaptureIn code, and valid when its action is known and the fields it needs are there: a
 * revoke needs none, the others a URL and a session id.
 */
public final class QrTextParser {

    private static final String START = "CAPINS";
    private static final String VERSION = "1.0";

    public boolean recognized;
    public boolean valid;
    public AuthAction action;
    public AuthAction qrType;
    public String label;
    public String url;
    public String cinUrl;
    public String sessionId;
    public String authTokenId;
    public String mrRecord;

    public QrTextParser(Context context, String text) {
        String[] tokens = text == null ? new String[0] : text.trim().split(";");
        recognized = tokens.length >= 5 && START.equals(tokens[0]) && "CINTS".equals(tokens[2]) && "CINTE".equals(tokens[4]);
        if (!recognized || !VERSION.equals(tokens[1])) {
            return;
        }
        action = AuthAction.fromLabel(tokens[3]);
        qrType = action;
        label = field(tokens, "LBL");
        if (label == null) {
            label = context.getString(R.string.identities_title_default);
        }
        url = field(tokens, "URL");
        cinUrl = url;
        sessionId = field(tokens, "SID");
        authTokenId = field(tokens, "SPID");
        mrRecord = field(tokens, "MRREC");
        valid = action != null && (action == AuthAction.REVOKE || (url != null && sessionId != null));
    }

    private static String field(String[] tokens, String name) {
        for (int i = 5; i + 2 < tokens.length; i++) {
            if ((name + "S").equals(tokens[i]) && (name + "E").equals(tokens[i + 2])) {
                return tokens[i + 1];
            }
        }
        return null;
    }
}
