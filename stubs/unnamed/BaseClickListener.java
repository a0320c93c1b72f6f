/*
 * Stand-in for the click listener base that ClickHandler extends.
 */
package unnamed;

import android.view.View;

abstract class BaseClickListener implements View.OnClickListener {
}
