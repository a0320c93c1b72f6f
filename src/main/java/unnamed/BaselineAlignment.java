/*
 * GridLayout alignment that lines views up on their baseline, with getBounds supplying a
 * BaselineAlignmentSpec built around this alignment.
 */
package unnamed;

import android.support.v7.widget.GridLayout;
import android.view.View;

public final class BaselineAlignment extends GridLayout.Alignment {
    @Override
    final int getGravityOffset(View view, int cellDelta) {
        return 0;
    }

    @Override
    public final int getAlignmentValue(View view, int viewSize, int mode) {
        // 8 is View.GONE, so a gone view adds 0 to the alignment.
        if (view.getVisibility() == 8) {
            return 0;
        }
        final int baseline;
        // getBaseline returns -1 when a view has no baseline, and Integer.MIN_VALUE is returned
        // for that case.
        if ((baseline = view.getBaseline()) == -1) {
            return Integer.MIN_VALUE;
        }
        return baseline;
    }

    @Override
    public final GridLayout.Bounds getBounds() {
        return new BaselineAlignmentSpec(this);
    }

    @Override
    final String getDebugString() {
        return "BASELINE";
    }
}
