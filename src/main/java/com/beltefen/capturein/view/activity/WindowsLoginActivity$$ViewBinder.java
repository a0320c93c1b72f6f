/*
 * Binds WindowsLoginActivity's four view fields: bind looks up each required view by its fixed id
 * and casts it to the field's type, and unbind sets the same fields back to null.
 */
package com.beltefen.capturein.view.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.ButterKnife;

public class WindowsLoginActivity$$ViewBinder<T extends WindowsLoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public final void bind(ButterKnife.Finder finder, T target, Object source) {
        WindowsLoginActivity activity = (WindowsLoginActivity) target;
        // The quoted field name goes along with each id to findRequiredView, so a failed lookup
        // can name the field it was for.
        activity.infoText = ((TextView) ButterKnife.Finder.castView((View) finder.findRequiredView(source, 2131689647, "field 'infoText'")));
        activity.startLogin = ((TextView) ButterKnife.Finder.castView((View) finder.findRequiredView(source, 2131689648, "field 'startLogin'")));
        activity.cancel = ((TextView) ButterKnife.Finder.castView((View) finder.findRequiredView(source, 2131689649, "field 'cancel'")));
        activity.progressBar = ((ProgressBar) ButterKnife.Finder.castView((View) finder.findRequiredView(source, 2131689646, "field 'progressBar'")));
    }

    @Override
    public final void unbind(T target) {
        WindowsLoginActivity activity = (WindowsLoginActivity) target;
        // Clearing these fields means the activity no longer refers to the views once it is
        // unbound.
        activity.infoText = null;
        activity.startLogin = null;
        activity.cancel = null;
        activity.progressBar = null;
    }
}
