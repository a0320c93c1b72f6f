/*
 * Copies two views from the inflated layout into the lock screen's annotated fields, and clears
 * them again. bind looks each view up by its generated resource id through finder.findRequiredView
 * and casts it to the field's type. unbind sets both fields to null so the activity no longer
 * holds its views.
 */
package com.beltefen.capturein;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.ButterKnife;

public class CinLockScreenActivity$$ViewBinder<T extends CinLockScreenActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public final void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mPinInputFrameLayout = (FrameLayout) ButterKnife.Finder.castView((View) finder.findRequiredView(source, 2131689596, "field 'mPinInputFrameLayout'"));
        target.mCoordinatorLayout = (CoordinatorLayout) ButterKnife.Finder.castView((View) finder.findRequiredView(source, 2131689629, "field 'mCoordinatorLayout'"));
    }

    @Override
    public final void unbind(T target) {
        target.mPinInputFrameLayout = null;
        target.mCoordinatorLayout = null;
    }
}
