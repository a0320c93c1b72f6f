/*
 * Routes a click on the fingerprint screen's switch-to-PIN control to the fragment it was bound
 * with.
 */
package unnamed;

import android.view.View;

import com.beltefen.capturein.view.fragment.FingerprintAuthenticationFragment;
import com.beltefen.capturein.view.fragment.FingerprintAuthenticationFragment$$ViewBinder;

public final class SwitchToPinClickListener extends ViewClickListener {
    final FingerprintAuthenticationFragment$$ViewBinder viewBinder;
    final FingerprintAuthenticationFragment fragment;

    public SwitchToPinClickListener(final FingerprintAuthenticationFragment$$ViewBinder viewBinder, final FingerprintAuthenticationFragment fragment) {
        this.viewBinder = viewBinder;
        this.fragment = fragment;
    }

    /**
     * The view argument is not used. Every click goes to the one fragment captured at
     * construction, so each listener serves a single fragment.
     */
    @Override public final void doClick(View view) {
        fragment.switchToPinClicked();
    }
}
