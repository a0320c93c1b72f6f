/*
 * On each click, casts the clicked view to LockScreenDigitButton via ButterKnife.Finder.castView
 * and passes it to the fragment's digitButtonClicked. The binder and finder given at construction
 * are stored alongside the fragment.
 */
package unnamed;

import android.view.View;

import com.beltefen.capturein.view.custom.LockScreenDigitButton;
import com.beltefen.capturein.view.fragment.PinInputFragment;
import com.beltefen.capturein.view.fragment.PinInputFragment$$ViewBinder;

public final class DigitOneClickListener extends ViewClickListener {
    final PinInputFragment$$ViewBinder binder;
    final PinInputFragment fragment;
    final ButterKnife.Finder viewHolder;

    public DigitOneClickListener(PinInputFragment$$ViewBinder pinInputFragment$$ViewBinder, PinInputFragment pinInputFragment, ButterKnife.Finder finder) {
        this.binder = pinInputFragment$$ViewBinder;
        this.fragment = pinInputFragment;
        this.viewHolder = finder;
    }

    @Override
    public final void doClick(View view) {
        // The explicit cast fails with ClassCastException if the listener is attached to any view
        // that is not a LockScreenDigitButton.
        this.fragment.digitButtonClicked((LockScreenDigitButton) ButterKnife.Finder.castView(view));
    }
}
