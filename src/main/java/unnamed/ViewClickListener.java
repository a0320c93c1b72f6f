package unnamed;

import android.view.View;

/**
 * A click listener that takes one click at a time: clicks that arrive before the current one is handled are
 * dropped.
 */
public abstract class ViewClickListener implements View.OnClickListener {

    private static boolean enabled = true;

    private static final Runnable ENABLE_AGAIN = new Runnable() {
        @Override
        public void run() {
            enabled = true;
        }
    };

    @Override
    public final void onClick(View view) {
        if (enabled) {
            enabled = false;
            view.post(ENABLE_AGAIN);
            doClick(view);
        }
    }

    public abstract void doClick(View view);
}
