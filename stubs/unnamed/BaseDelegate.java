/*
 * Stand-in for the support library's base compat delegate that NightModeDelegate extends: it wraps the window's
 * callback, resolves the night mode and reads whether night mode is on. Support action modes are the library's own
 * UI and are not rebuilt: starting one gives null, so the platform starts its own.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatCallback;
import android.view.ActionMode;
import android.view.Window;

abstract class BaseDelegate {
    final Context context;
    final Window window;
    final AppCompatCallback callback;

    BaseDelegate(Context context, Window window, AppCompatCallback callback) {
        this.context = context;
        this.window = window;
        this.callback = callback;
        window.setCallback(wrapWindowCallback(window.getCallback()));
    }

    Window.Callback wrapWindowCallback(Window.Callback callback) {
        return callback;
    }

    int resolveNightMode(int mode) {
        return mode;
    }

    boolean isNightModeActive() {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    ActionMode startSupportActionMode(ActionMode.Callback callback) {
        return null;
    }
}
