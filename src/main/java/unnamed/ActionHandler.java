package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.beltefen.capturein.CinIdentities;
import com.beltefen.capturein.CinQRScannerActivity;
import com.beltefen.capturein.view.activity.WindowsLoginActivity;

/**
 * A Windows PC was found ("windowsFound", its address in the preferences "cin_windows_prefs"): the screen hands
 * over to the Windows login, as the unlock does; the core is told that the app goes to a screen of its own.
 */
public final class ActionHandler extends BroadcastReceiver {

    private final Activity activity;
    private final CinIdentities identities;
    private final CinQRScannerActivity scanner;

    public ActionHandler(CinIdentities identities) {
        this.activity = identities;
        this.identities = identities;
        this.scanner = null;
    }

    public ActionHandler(CinQRScannerActivity scanner) {
        this.activity = scanner;
        this.identities = null;
        this.scanner = scanner;
    }

    /**
     * A clicked ClickActionListener hands its target the click.
     */
    static void handleClick(ClickActionTarget target) {
        target.onClickAction();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences("cin_windows_prefs", Context.MODE_PRIVATE);
        if (!preferences.getBoolean("cin_found_windows", false)) {
            return;
        }
        Intent windowsIntent = new Intent(activity, WindowsLoginActivity.class);
        windowsIntent.putExtra("ipAddress", preferences.getString("cin_windows_ip", null));
        windowsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        preferences.edit().remove("cin_found_windows").remove("cin_windows_ip").apply();
        Object helper = identities != null ? CinIdentities.getSessionHelper(identities)
                : CinQRScannerActivity.getDatabaseHelper(scanner);
        try {
            helper.getClass().getMethod("\uff9f").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        activity.startActivity(windowsIntent);
        activity.finish();
    }
}
