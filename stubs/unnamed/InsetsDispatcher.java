/*
 * Stand-in for the support library's insets listener type: a view's insets in, the insets left out.
 */
package unnamed;

import android.view.View;

interface InsetsDispatcher {
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets);
}
