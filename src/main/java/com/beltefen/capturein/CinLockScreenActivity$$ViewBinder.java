package com.beltefen.capturein;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.u107;

public class CinLockScreenActivity$$ViewBinder<T extends CinLockScreenActivity> implements u107.u2ca<T> {

    /**
     * Assigns the two annotated view fields of the target from views looked up in source.
     */
    @Override
    public final void ˎ(u107.if_ finder, T target, Object source) {
        target.mPinInputFrameLayout = (FrameLayout) u107.if_.ˊ((View) finder.ˋ(source, 2131689596, "field 'mPinInputFrameLayout'"));
        target.mCoordinatorLayout = (CoordinatorLayout) u107.if_.ˊ((View) finder.ˋ(source, 2131689629, "field 'mCoordinatorLayout'"));
    }

    /**
     * Sets both fields back to null, so the target no longer holds the views.
     */
    @Override
    public final void ˏ(T target) {
        target.mPinInputFrameLayout = null;
        target.mCoordinatorLayout = null;
    }
}
