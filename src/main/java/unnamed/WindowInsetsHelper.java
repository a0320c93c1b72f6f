package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

/**
 * Static helpers over the platform WindowInsets; inset arguments are typed Object and cast, so any
 * other type throws ClassCastException.
 */
public class WindowInsetsHelper {

    static class InsetsListener implements View.OnApplyWindowInsetsListener {
        public InsetsListener() {
            super();
        }

        @Override
        public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
            ((InsetsLayout) view).setChildInsets(windowInsets, windowInsets.getSystemWindowInsetTop() > 0);
            // Insets are consumed so they go no further once the layout has taken them; a positive
            // top inset sets the flag.
            return windowInsets.consumeSystemWindowInsets();
        }
    }

    private static final int[] THEME_ATTRS;

    static {
        THEME_ATTRS = new int[]{
                android.R.attr.colorPrimaryDark
        };
    }

    WindowInsetsHelper() {
        super();
    }

    public static void applyInsetsToMargins(final ViewGroup.MarginLayoutParams marginLayoutParams, final Object o, final int n) {
        WindowInsets windowInsets = (WindowInsets) o;
        // Gravity 3 (left) zeroes the right inset and 5 (right) the left, so an edge drawer
        // ignores its far side; other values keep all four.
        if (n == 3) {
            windowInsets = windowInsets.replaceSystemWindowInsets(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(), 0, windowInsets.getSystemWindowInsetBottom());
        } else if (n == 5) {
            windowInsets = windowInsets.replaceSystemWindowInsets(0, windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
        }
        marginLayoutParams.leftMargin = windowInsets.getSystemWindowInsetLeft();
        marginLayoutParams.topMargin = windowInsets.getSystemWindowInsetTop();
        marginLayoutParams.rightMargin = windowInsets.getSystemWindowInsetRight();
        marginLayoutParams.bottomMargin = windowInsets.getSystemWindowInsetBottom();
    }

    public static void applyInsetsToView(final View view, final Object o, final int n) {
        WindowInsets windowInsets = (WindowInsets) o;
        if (n == 3) {
            windowInsets = windowInsets.replaceSystemWindowInsets(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(), 0, windowInsets.getSystemWindowInsetBottom());
        } else if (n == 5) {
            windowInsets = windowInsets.replaceSystemWindowInsets(0, windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
        }
        view.dispatchApplyWindowInsets(windowInsets);
    }

    public static void enableInsetsOnView(final View view) {
        if (view instanceof InsetsLayout) {
            view.setOnApplyWindowInsetsListener(new InsetsListener());
            // 1280 is SYSTEM_UI_FLAG_LAYOUT_STABLE plus SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN (256 +
            // 1024), letting content lay out under the status bar.
            view.setSystemUiVisibility(1280);
        }
    }

    public static Drawable getStatusBarBackground(final Context context) {
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(THEME_ATTRS);
        try {
            // Returns null when the theme sets no colorPrimaryDark; the array is recycled even if
            // getDrawable throws.
            return obtainStyledAttributes.getDrawable(0);
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    public static int getTopInset(final Object o) {
        // A null inset object gives a top inset of 0.
        if (o != null) {
            return ((WindowInsets) o).getSystemWindowInsetTop();
        }
        return 0;
    }
}
