/*
 * The tintable wrapper that DrawableHelper makes; it is DrawableWrapper.
 */
package unnamed;

import android.graphics.drawable.Drawable;

class WrappedDrawableImpl extends DrawableWrapper {
    WrappedDrawableImpl(Drawable drawable) {
        super(drawable);
    }
}
