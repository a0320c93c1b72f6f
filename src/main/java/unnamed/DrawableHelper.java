/*
 * Static forwarders for Drawable hotspot, tint, theme, inflation and color filter calls, each
 * passing its arguments straight through to the given Drawable. wrap is the only method that
 * decides anything: it keeps drawables that already implement Tintable and wraps all others.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

 class DrawableHelper {

    public static void setHotspot(Drawable drawable, float x, float y) {
        drawable.setHotspot(x, y);
    }
    public static void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom) {
        drawable.setHotspotBounds(left, top, right, bottom);
    }
    public static void setTint(Drawable drawable, int color) {
        drawable.setTint(color);
    }
    public static void setTintList(Drawable drawable, ColorStateList tint) {
            drawable.setTintList(tint);
    }
    public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
        drawable.setTintMode(tintMode);
    }

    /**
     * A drawable that already implements Tintable is returned as is. Any other drawable, including
     * null (instanceof is false for null), goes into a new WrappedDrawableImpl.
     */
    public static Drawable wrap(Drawable drawable) {
        if (!(drawable instanceof Tintable)) {
            return new WrappedDrawableImpl(drawable);
        } else {
            return drawable;
        }
    }
    public static void applyTheme(Drawable drawable, Resources.Theme t) {
            drawable.applyTheme(t);
    }
    /**
     * IOException and XmlPullParserException from the drawable's own inflate pass through
     * unchanged.
     */
    public static void inflate(Drawable drawable, Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme t) throws IOException, XmlPullParserException {
        drawable.inflate(r, parser, attrs, t);
    }
    public static ColorFilter getColorFilter(Drawable d) {
        return d.getColorFilter();
    }
    public static boolean canApplyTheme(Drawable d) {
        return d.canApplyTheme();
    }

}
