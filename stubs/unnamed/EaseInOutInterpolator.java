/*
 * The ease-in-out curve of the copied drawing helpers, handed on to the support library's FastOutSlowInInterpolator.
 */
package unnamed;

import android.support.v4.view.animation.FastOutSlowInInterpolator;

class EaseInOutInterpolator extends FastOutSlowInInterpolator {
}
