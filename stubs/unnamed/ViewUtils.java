/*
 * Stand-in for the support library's view helpers that the copied listeners call.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

final class ViewUtils {
    static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        return new WindowInsetsCompat(view.onApplyWindowInsets(insets.unwrap()));
    }

    static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
