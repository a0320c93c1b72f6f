/*
 * Forwards a click on the PIN screen's unlock control to the fragment it was bound with.
 */
package unnamed;

import android.view.View;

import com.beltefen.capturein.view.fragment.PinInputFragment;
import com.beltefen.capturein.view.fragment.PinInputFragment$$ViewBinder;

public final class UnlockClickListener extends ViewClickListener {
    final PinInputFragment$$ViewBinder viewBinder;
    final PinInputFragment fragment;

    public UnlockClickListener(final PinInputFragment$$ViewBinder viewBinder, final PinInputFragment fragment) {
        this.viewBinder = viewBinder;
        this.fragment = fragment;
    }

    /**
     * The clicked view is not passed on, and every click calls unlockButtonClicked on the fragment
     * given at construction.
     */
    @Override public final void doClick(View view) {
        fragment.unlockButtonClicked();
    }
}
