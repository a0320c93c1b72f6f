/*
 * Wires a FingerprintAuthenticationFragment to its inflated layout. bind looks up six required
 * views by resource id, casts them into the fragment's fields and attaches click listeners to the
 * two buttons. unbind clears the same six fields. bind must run after the layout exists, because
 * every lookup goes through the finder against that source view.
 */
package com.beltefen.capturein.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ButterKnife;
import unnamed.SwitchToPinClickListener;
import unnamed.StopAskingClickListener;

public class FingerprintAuthenticationFragment$$ViewBinder<T extends FingerprintAuthenticationFragment>
        implements ButterKnife.ViewBinder<T> {
    public FingerprintAuthenticationFragment$$ViewBinder() {
    }

    @Override
    public final void bind(ButterKnife.Finder finder, T target, Object source) {
        target.rv_fingerprint_container = (View)finder.findRequiredView(source, 2131689687, "field \'rv_fingerprint_container\'");
        // The cancel button's view is kept in a local so one reference both fills mCancelButton
        // and receives the listener that routes its clicks to the fragment.
        View view = (View)finder.findRequiredView(source, 2131689692, "field \'mCancelButton\' and method \'switchToPinClicked\'");
        target.mCancelButton = (Button)ButterKnife.Finder.castView(view);
        view.setOnClickListener(new SwitchToPinClickListener(this, target));
        // The same local is reused for the stop button, so the listener on the next lines attaches
        // to this view and not the cancel button.
        view = (View)finder.findRequiredView(source, 2131689691, "field \'mStopUsingButton\' and method \'stopAsking\'");
        target.mStopUsingButton = (Button)ButterKnife.Finder.castView(view);
        view.setOnClickListener(new StopAskingClickListener(this, target));
        target.ivFingerprint = (ImageView)ButterKnife.Finder.castView((View)finder.findRequiredView(source, 2131689689, "field \'ivFingerprint\'"));
        target.tvFingerprintStatus = (TextView)ButterKnife.Finder.castView((View)finder.findRequiredView(source, 2131689690, "field \'tvFingerprintStatus\'"));
        target.tvFingerprintDescription = (TextView)ButterKnife.Finder.castView((View)finder.findRequiredView(source, 2131689688, "field \'tvFingerprintDescription\'"));
    }

    @Override
    public final void unbind(T target) {
        target.rv_fingerprint_container = null;
        target.mCancelButton = null;
        target.mStopUsingButton = null;
        target.ivFingerprint = null;
        target.tvFingerprintStatus = null;
        target.tvFingerprintDescription = null;
    }
}
