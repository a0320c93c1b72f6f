/*
 * Forwards a click on the PIN screen's cancel control to the fragment that was bound with it.
 */
package unnamed;

import android.view.View;

import com.beltefen.capturein.view.fragment.PinInputFragment;
import com.beltefen.capturein.view.fragment.PinInputFragment$$ViewBinder;

public final class CancelClickListener extends ViewClickListener {
    final PinInputFragment$$ViewBinder viewBinder;
    final PinInputFragment fragment;

    public CancelClickListener(final PinInputFragment$$ViewBinder viewBinder, final PinInputFragment fragment) {
        this.viewBinder = viewBinder;
        this.fragment = fragment;
    }

    /**
     * The clicked view is not passed on, and every click calls cancelButtonClicked on the fragment
     * given at construction.
     */
    @Override public final void doClick(View view) {
        fragment.cancelButtonClicked();
    }
}
