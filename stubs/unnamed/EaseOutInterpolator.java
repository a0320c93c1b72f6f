/*
 * The ease-out curve of the copied drawing helpers, handed on to the support library's LinearOutSlowInInterpolator.
 */
package unnamed;

import android.support.v4.view.animation.LinearOutSlowInInterpolator;

class EaseOutInterpolator extends LinearOutSlowInInterpolator {
}
