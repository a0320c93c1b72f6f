/*
 * Adapts the platform insets callback to an InsetsDispatcher: each platform WindowInsets is
 * wrapped in WindowInsetsCompat and handed to the dispatcher, and its result is unwrapped for the
 * platform.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    
    final InsetsDispatcher delegate;

    WindowInsetsListener(final InsetsDispatcher aadapter) {
        super();
        delegate = aadapter;
    }

    @Override
    public WindowInsets onApplyWindowInsets(final View v, final WindowInsets insets) {
        // The dispatcher's result is cast to WindowInsetsCompat, so returning any other type fails
        // with ClassCastException.
        return ((WindowInsetsCompat)delegate.onApplyWindowInsets(v, new WindowInsetsCompat(insets))).unwrap();
    }
}
