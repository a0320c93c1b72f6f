/*
 * Connects a PinInputFragment to its inflated keypad layout. bind fills three text fields and
 * twelve buttons by resource id and installs a click listener on each button. The description
 * strings name digitButtonClicked for the ten digits, and cancelButtonClicked and
 * unlockButtonClicked for the other two. unbind nulls the same fifteen fields, so the fragment
 * should call it when its view is destroyed.
 */
package com.beltefen.capturein.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.beltefen.capturein.view.custom.LockScreenDigitButton;
import com.beltefen.capturein.view.custom.LockScreenOtherButton;

import unnamed.ButterKnife;
import unnamed.CancelClickListener;
import unnamed.DigitEightClickListener;
import unnamed.DigitFiveClickListener;
import unnamed.DigitFourClickListener;
import unnamed.DigitNineClickListener;
import unnamed.DigitOneClickListener;
import unnamed.DigitSevenClickListener;
import unnamed.DigitSixClickListener;
import unnamed.DigitThreeClickListener;
import unnamed.DigitTwoClickListener;
import unnamed.DigitZeroClickListener;
import unnamed.UnlockClickListener;

public class PinInputFragment$$ViewBinder<T extends PinInputFragment>
        implements ButterKnife.ViewBinder<T> {
    public PinInputFragment$$ViewBinder() {
    }

    @Override
    public final void bind(ButterKnife.Finder finder, T target, Object source) {
        // The three text views get no listener; only the twelve buttons below are made clickable
        // by this binder.
        target.tv_lockscreen_top_header = (TextView) ButterKnife.Finder.castView((View) finder.findRequiredView(source, 2131689698, "field \'tv_lockscreen_top_header\'"));
        target.tv_lockscreen_mid_header = (TextView) ButterKnife.Finder.castView((View) finder.findRequiredView(source, 2131689699, "field \'tv_lockscreen_mid_header\'"));
        target.tv_stars = (TextView) ButterKnife.Finder.castView((View) finder.findRequiredView(source, 2131689700, "field \'tv_stars\'"));
        // Each digit listener receives the finder as well as the binder and target, while the
        // cancel and unlock listeners below receive only the binder and target.
        View view = (View) finder.findRequiredView(source, 2131689702, "field \'bt_one\' and method \'digitButtonClicked\'");
        target.bt_one = ((LockScreenDigitButton) ButterKnife.Finder.castView(view));
        view.setOnClickListener(new DigitOneClickListener(this, target, finder));
        view = (View) finder.findRequiredView(source, 2131689703, "field \'bt_two\' and method \'digitButtonClicked\'");
        target.bt_two = ((LockScreenDigitButton) ButterKnife.Finder.castView(view));
        view.setOnClickListener(new DigitTwoClickListener(this, target, finder));
        view = (View) finder.findRequiredView(source, 2131689704, "field \'bt_three\' and method \'digitButtonClicked\'");
        target.bt_three = ((LockScreenDigitButton) ButterKnife.Finder.castView(view));
        view.setOnClickListener(new DigitThreeClickListener(this, target, finder));
        // The resource ids do not follow digit order: they skip between three and four, six and
        // seven, and nine and zero, and unlock's id is lower than cancel's. Each id therefore has
        // to be matched to its field by name, not derived from position.
        view = (View) finder.findRequiredView(source, 2131689706, "field \'bt_four\' and method \'digitButtonClicked\'");
        target.bt_four = ((LockScreenDigitButton) ButterKnife.Finder.castView(view));
        view.setOnClickListener(new DigitFourClickListener(this, target, finder));
        view = (View) finder.findRequiredView(source, 2131689707, "field \'bt_five\' and method \'digitButtonClicked\'");
        target.bt_five = ((LockScreenDigitButton) ButterKnife.Finder.castView(view));
        view.setOnClickListener(new DigitFiveClickListener(this, target, finder));
        view = (View) finder.findRequiredView(source, 2131689708, "field \'bt_six\' and method \'digitButtonClicked\'");
        target.bt_six = ((LockScreenDigitButton) ButterKnife.Finder.castView(view));
        view.setOnClickListener(new DigitSixClickListener(this, target, finder));
        view = (View) finder.findRequiredView(source, 2131689710, "field \'bt_seven\' and method \'digitButtonClicked\'");
        target.bt_seven = ((LockScreenDigitButton) ButterKnife.Finder.castView(view));
        view.setOnClickListener(new DigitSevenClickListener(this, target, finder));
        view = (View) finder.findRequiredView(source, 2131689711, "field \'bt_eight\' and method \'digitButtonClicked\'");
        target.bt_eight = ((LockScreenDigitButton) ButterKnife.Finder.castView(view));
        view.setOnClickListener(new DigitEightClickListener(this, target, finder));
        view = (View) finder.findRequiredView(source, 2131689712, "field \'bt_nine\' and method \'digitButtonClicked\'");
        target.bt_nine = ((LockScreenDigitButton) ButterKnife.Finder.castView(view));
        view.setOnClickListener(new DigitNineClickListener(this, target, finder));
        view = (View) finder.findRequiredView(source, 2131689715, "field \'bt_zero\' and method \'digitButtonClicked\'");
        target.bt_zero = ((LockScreenDigitButton) ButterKnife.Finder.castView(view));
        view.setOnClickListener(new DigitZeroClickListener(this, target, finder));
        // Cancel and unlock are cast to LockScreenOtherButton rather than LockScreenDigitButton,
        // so a layout that used the wrong widget type would fail at this cast.
        view = (View) finder.findRequiredView(source, 2131689716, "field \'bt_cancel\' and method \'cancelButtonClicked\'");
        target.bt_cancel = ((LockScreenOtherButton) ButterKnife.Finder.castView(view));
        view.setOnClickListener(new CancelClickListener(this, target));
        view = (View) finder.findRequiredView(source, 2131689714, "field \'bt_unlock\' and method \'unlockButtonClicked\'");
        target.bt_unlock = ((LockScreenOtherButton) ButterKnife.Finder.castView(view));
        view.setOnClickListener(new UnlockClickListener(this, target));
    }

    @Override
    public final void unbind(T target) {
        // Clears all fifteen fields that bind set, so no keypad method on the fragment should run
        // after unbind.
        target.tv_lockscreen_top_header = null;
        target.tv_lockscreen_mid_header = null;
        target.tv_stars = null;
        target.bt_one = null;
        target.bt_two = null;
        target.bt_three = null;
        target.bt_four = null;
        target.bt_five = null;
        target.bt_six = null;
        target.bt_seven = null;
        target.bt_eight = null;
        target.bt_nine = null;
        target.bt_zero = null;
        target.bt_cancel = null;
        target.bt_unlock = null;
    }
}
