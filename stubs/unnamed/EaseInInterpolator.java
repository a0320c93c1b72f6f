/*
 * The ease-in curve of the copied drawing helpers, handed on to the support library's FastOutLinearInInterpolator.
 */
package unnamed;

import android.support.v4.view.animation.FastOutLinearInInterpolator;

class EaseInInterpolator extends FastOutLinearInInterpolator {
}
