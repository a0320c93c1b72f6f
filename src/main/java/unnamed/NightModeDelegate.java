/*
 * Extends BaseDelegate in two ways: it wraps the window callback so that primary action modes
 * start through startSupportActionMode while night mode is active, and it resolves mode 0 to -1
 * when the system UiModeManager is set to automatic. Every other mode value goes to BaseDelegate.
 * The UiModeManager is looked up once at construction.
 */
package unnamed;

import android.app.UiModeManager;
import android.content.Context;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.view.WindowCallbackWrapper;
import android.view.ActionMode;
import android.view.Window;

class NightModeDelegate extends BaseDelegate {

    private final UiModeManager uiModeManager;


    class NightModeWindowCallback extends WindowCallbackWrapper {

        NightModeWindowCallback(Window.Callback delegate) {
            super(delegate);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return null;
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            // Only TYPE_PRIMARY during night mode is redirected; floating modes, and every mode
            // when night mode is off, go to the wrapped callback.
            if (isNightModeActive()) {
                switch (type) {
                    case ActionMode.TYPE_PRIMARY:
                        return startSupportActionMode(callback);
                }
            }
            return super.onWindowStartingActionMode(callback, type);
        }

    }


    NightModeDelegate(Context context, Window window, AppCompatCallback callback) {
        super(context, window, callback);
        // Fetched only once here, but resolveNightMode reads its current night-mode setting on
        // every call.
        uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    }

    @Override
    Window.Callback wrapWindowCallback(Window.Callback callback) {
        return new NightModeWindowCallback(callback);
    }

    @Override
    int resolveNightMode(int mode) {
        // mode 0 while the system is in automatic night mode resolves to -1
        if (mode == 0 && uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_AUTO) {
            return -1;
        }
        return super.resolveNightMode(mode);
    }
}
