/*
 * Click listener for a PIN-pad button that hands the tapped view, cast to LockScreenDigitButton,
 * to the fragment's digitButtonClicked.
 */
package unnamed;

import android.view.View;

import com.beltefen.capturein.view.custom.LockScreenDigitButton;
import com.beltefen.capturein.view.fragment.PinInputFragment;
import com.beltefen.capturein.view.fragment.PinInputFragment$$ViewBinder;

public final class DigitFourClickListener extends ViewClickListener {
    final PinInputFragment$$ViewBinder viewBinder;
    final PinInputFragment fragment;
    final ButterKnife.Finder finder;

    public DigitFourClickListener(final PinInputFragment$$ViewBinder viewBinder, final PinInputFragment fragment, final ButterKnife.Finder finder) {
        this.viewBinder = viewBinder;
        this.fragment = fragment;
        this.finder = finder;
    }

    @Override public final void doClick(View view) {
        // The cast fails with ClassCastException unless this listener is set only on
        // LockScreenDigitButton views.
        fragment.digitButtonClicked((LockScreenDigitButton) ButterKnife.Finder.castView(view));
    }
}
