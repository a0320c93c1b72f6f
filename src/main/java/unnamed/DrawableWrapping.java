/*
 * Returns drawables that already implement Tintable unchanged and wraps any other drawable in a
 * DrawableWrapper.
 */
package unnamed;

import android.graphics.drawable.Drawable;

class DrawableWrapping {

	public static Drawable wrap(Drawable input) {
		if( !(input instanceof Tintable)) {
			return new DrawableWrapper(input);
		}
		return input;
	}
}
