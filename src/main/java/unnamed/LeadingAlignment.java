/*
 * GridLayout alignment that places every view at the leading edge: the gravity offset and the
 * alignment value are both always 0.
 */
package unnamed;

import android.support.v7.widget.GridLayout;
import android.view.View;

public final class LeadingAlignment extends GridLayout.Alignment {
    @Override
    final int getGravityOffset(View view, int cellDelta) {
        return 0;
    }

    @Override
    public final int getAlignmentValue(View view, int viewSize, int mode) {
        return 0;
    }

    @Override
    final String getDebugString() {
        return "LEADING";
    }
}
