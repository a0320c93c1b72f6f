/*
 * Stand-in for the support library's insets wrapper as the copied inset listeners use it: it wraps the platform's
 * WindowInsets.
 */
package unnamed;

import android.view.WindowInsets;

class WindowInsetsCompat {
    private final WindowInsets insets;

    WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    WindowInsets unwrap() {
        return insets;
    }

    int getSystemWindowInsetLeft() {
        return insets.getSystemWindowInsetLeft();
    }

    int getSystemWindowInsetTop() {
        return insets.getSystemWindowInsetTop();
    }

    int getSystemWindowInsetRight() {
        return insets.getSystemWindowInsetRight();
    }

    int getSystemWindowInsetBottom() {
        return insets.getSystemWindowInsetBottom();
    }

    WindowInsetsCompat replaceSystemWindowInsets(int left, int top, int right, int bottom) {
        return new WindowInsetsCompat(insets.replaceSystemWindowInsets(left, top, right, bottom));
    }
}
