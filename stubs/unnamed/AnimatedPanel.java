/*
 * Stand-in for the design library's animated button host: the button whose visibility its animations set, and
 * whether one runs.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageButton;

class AnimatedPanel {
    final Container container;
    boolean animating;

    AnimatedPanel(Container container) {
        this.container = container;
    }

    static class Container extends ImageButton {
        Container(Context context) {
            super(context);
        }

        final void setVisibility(int visibility, boolean fromUser) {
            super.setVisibility(visibility);
        }
    }
}
