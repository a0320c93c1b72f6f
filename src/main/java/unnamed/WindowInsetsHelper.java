/*
 * Static helpers built on the platform WindowInsets API. They install a listener that hands insets
 * to an InsetsLayout, copy insets into child margins or dispatch them to a child with the far side
 * zeroed by gravity, read the top inset, and load the theme's colorPrimaryDark drawable. Insets
 * arrive as Object and are cast to WindowInsets, so any other type throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

public class WindowInsetsHelper {

    static class InsetsListener implements View.OnApplyWindowInsetsListener {
        public InsetsListener() {
            super();
        }

        @Override
        public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
            ((InsetsLayout) view).setChildInsets(windowInsets, windowInsets.getSystemWindowInsetTop() > 0);
            // The flag passed to setChildInsets is true whenever the top inset is positive. The
            // returned copy has all system-window insets consumed.
            return windowInsets.consumeSystemWindowInsets();
        }
    }

    /**
     * Single-entry attribute array, which is why the drawable is read at index 0.
     */
    private static final int[] THEME_ATTRS;

    static {
        THEME_ATTRS = new int[]{
                android.R.attr.colorPrimaryDark
        };
    }

    WindowInsetsHelper() {
        super();
    }

    public static void applyInsetsToMargins(final ViewGroup.MarginLayoutParams marginLayoutParams, final Object insets, final int gravity) {
        WindowInsets windowInsets = (WindowInsets) insets;
        // Gravity LEFT zeroes the right inset and RIGHT the left, so an edge drawer ignores its
        // far side; other values keep all four.
        if (gravity == Gravity.LEFT) {
            windowInsets = windowInsets.replaceSystemWindowInsets(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(), 0, windowInsets.getSystemWindowInsetBottom());
        } else if (gravity == Gravity.RIGHT) {
            windowInsets = windowInsets.replaceSystemWindowInsets(0, windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
        }
        // Example: insets (40, 63, 20, 126) with Gravity.LEFT give margins of 40, 63, 0 and 126.
        // With Gravity.RIGHT, the left margin is 0 and the right is 20.
        marginLayoutParams.leftMargin = windowInsets.getSystemWindowInsetLeft();
        marginLayoutParams.topMargin = windowInsets.getSystemWindowInsetTop();
        marginLayoutParams.rightMargin = windowInsets.getSystemWindowInsetRight();
        marginLayoutParams.bottomMargin = windowInsets.getSystemWindowInsetBottom();
    }

    public static void applyInsetsToView(final View view, final Object insets, final int gravity) {
        WindowInsets windowInsets = (WindowInsets) insets;
        if (gravity == Gravity.LEFT) {
            windowInsets = windowInsets.replaceSystemWindowInsets(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(), 0, windowInsets.getSystemWindowInsetBottom());
        } else if (gravity == Gravity.RIGHT) {
            windowInsets = windowInsets.replaceSystemWindowInsets(0, windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
        }
        // Unlike the margin variant, the child receives the adjusted insets and applies them
        // itself.
        view.dispatchApplyWindowInsets(windowInsets);
    }

    public static void enableInsetsOnView(final View view) {
        if (view instanceof InsetsLayout) {
            // The listener casts its view to InsetsLayout, so it is installed only on views that
            // pass this instanceof check.
            view.setOnApplyWindowInsetsListener(new InsetsListener());
            // Lets content lay out under the status bar.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public static Drawable getStatusBarBackground(final Context context) {
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(THEME_ATTRS);
        try {
            // Returns null when the theme defines no drawable for the attribute. The finally block
            // recycles the TypedArray on both paths.
            return obtainStyledAttributes.getDrawable(0);
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    public static int getTopInset(final Object insets) {
        // Null insets yield 0 instead of throwing.
        if (insets != null) {
            return ((WindowInsets) insets).getSystemWindowInsetTop();
        }
        return 0;
    }
}
