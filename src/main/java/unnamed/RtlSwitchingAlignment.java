package unnamed;

import android.support.v7.widget.GridLayout;
import android.view.View;

/**
 * This alignment switches between {@code leftAlignment} and {@code rightAlignment} depending on the
 * layout direction.
 */
public final class RtlSwitchingAlignment extends GridLayout.If {

  final GridLayout.If leftAlignment;
  final GridLayout.If rightAlignment;

  public RtlSwitchingAlignment(GridLayout.If leftAlignment, GridLayout.If rightAlignment) {
    this.leftAlignment = leftAlignment;
    this.rightAlignment = rightAlignment;
  }

  @Override
  final int ˎ(View view, int cellDelta) {
    // Any direction other than RTL, including LTR, uses leftAlignment.
    return (ViewSupport.getLayoutDirection(view) != View.LAYOUT_DIRECTION_RTL ? leftAlignment : rightAlignment)
        .ˎ(view, cellDelta);
  }

  @Override
  public final int ॱ(View view, int viewSize, int gridSize) {
    return (ViewSupport.getLayoutDirection(view) != View.LAYOUT_DIRECTION_RTL ? leftAlignment : rightAlignment)
        .ॱ(view, viewSize, gridSize);
  }

  @Override
  final String ˎ() {
    // Debug label that names both delegate alignments.
    return "SWITCHING[L:" + leftAlignment.ˎ() + ", R:" + rightAlignment.ˎ() + "]";
  }
}
