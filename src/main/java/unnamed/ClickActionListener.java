/*
 * View click listener that ignores the clicked view and hands its stored ClickActionTarget to
 * ActionHandler.handleClick. Instances come from create.
 */
package unnamed;

import android.view.View;

final class ClickActionListener implements View.OnClickListener {
    private final ClickActionTarget target;

    private ClickActionListener(ClickActionTarget target) {
        this.target = target;
    }

    public static ClickActionListener create(ClickActionTarget target) {
        return new ClickActionListener(target);
    }

    @Override
    public final void onClick(View view) {
        ActionHandler.handleClick(this.target);
    }
}
