package unnamed;

import android.content.Context;

/**
 * The Windows certificate was revoked: the identity registered for the Windows login is forgotten.
 */
public final class RevocationCleanup {

    private RevocationCleanup() {
    }

    public static void clear(Context context) {
        context.getSharedPreferences("cin_windows_prefs", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
