/*
 * Contract for objects that take a tint as a single color, as a ColorStateList, or as a PorterDuff
 * blending mode.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface Tintable {

	public void setTint(int tintColor);

	public void setTintList(ColorStateList tintList);

	public void setTintMode(PorterDuff.Mode tintMode);
}
