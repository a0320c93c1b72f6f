/*
 * The copied drawable helpers' tintable wrapper, handed on to the support library's DrawableWrapper.
 */
package unnamed;

import android.graphics.drawable.Drawable;

class DrawableWrapper extends android.support.v7.graphics.drawable.DrawableWrapper implements Tintable {
    DrawableWrapper(Drawable drawable) {
        super(drawable);
    }
}
