/*
 * Collects a PIN from an on-screen keypad and hands it to a PinEntryListener. Views are bound in
 * onCreateView and unbound in onDestroyView. Each digit press appends the button's text to pin and
 * redraws one star per character. Unlock passes the whole pin to the listener, while cancel clears
 * it and notifies the listener. Other code drives updateForStage, showRemainingAttempts and the
 * keypad enable and disable methods, and must set pinListener before unlock or cancel is pressed.
 */
package com.beltefen.capturein.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltefen.capturein.view.custom.LockScreenDigitButton;
import com.beltefen.capturein.view.custom.LockScreenOtherButton;

import unnamed.FieldAnnotation;
import unnamed.ButterKnife;
import unnamed.MethodMarker;
import unnamed.PinEntryListener;
import unnamed.PinStateMap;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PinInputFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PinInputFragment extends Fragment {

    @FieldAnnotation
    LockScreenOtherButton bt_cancel;
    @FieldAnnotation
    LockScreenDigitButton bt_eight;
    @FieldAnnotation
    LockScreenDigitButton bt_five;
    @FieldAnnotation
    LockScreenDigitButton bt_four;
    @FieldAnnotation
    LockScreenDigitButton bt_nine;
    @FieldAnnotation
    LockScreenDigitButton bt_one;
    @FieldAnnotation
    LockScreenDigitButton bt_seven;
    @FieldAnnotation
    LockScreenDigitButton bt_six;
    @FieldAnnotation
    LockScreenDigitButton bt_three;
    @FieldAnnotation
    LockScreenDigitButton bt_two;
    @FieldAnnotation
    public LockScreenOtherButton bt_unlock;
    @FieldAnnotation
    LockScreenDigitButton bt_zero;
    @FieldAnnotation
    TextView tv_lockscreen_mid_header;
    @FieldAnnotation
    TextView tv_lockscreen_top_header;
    @FieldAnnotation
    public TextView tv_stars;

    /**
     * Holds the digits entered so far. Only cancelButtonClicked resets it, so after unlock it
     * still holds the submitted PIN.
     */
    public String pin = "";
    /**
     * Must be assigned before unlock or cancel is clicked, because both call it without a null
     * check.
     */
    public PinEntryListener pinListener = null;

    public static PinInputFragment newInstance() {
        PinInputFragment fragment = new PinInputFragment();
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflatedView = inflater.inflate(2130968636, container, false);
        ButterKnife.bind(this, inflatedView);
        // Unlock starts disabled so an empty PIN cannot be submitted; the first digit press
        // enables it.
        bt_unlock.setEnabled(false);
        return inflatedView;
    }


    @MethodMarker
    public void digitButtonClicked(LockScreenDigitButton button) {
        String buttonText;

        // Every digit press re-enables unlock, including after unlockButtonClicked has disabled
        // it.
        bt_unlock.setEnabled(true);
        buttonText = button.getText().toString();
        pin = pin + buttonText;
        // Builds pin.length() NUL characters and swaps each for '*', so pin "123" becomes "***"
        // and the digits themselves are never shown.
        String stars = new String(new char[pin.length()]).replace("\0", "*");
        tv_stars.setText(stars);
    }

    @MethodMarker
    public void unlockButtonClicked() {

        // Disabling unlock before calling the listener prevents a second submit of the same PIN
        // until another digit is typed.
        bt_unlock.setEnabled(false);
        pinListener.onPinEntered(pin);

    }

    @MethodMarker
    public void cancelButtonClicked() {

        // Emptying pin also empties the star line below, since a zero-length char array gives "".
        pin = "";

        String stars = new String(new char[pin.length()]).replace("\0", "*");
        tv_stars.setText(stars);

        bt_unlock.setEnabled(false);
        pinListener.onCancel();
    }

    /**
     * Holds the int stage constants 1 to 5 for updateForStage. values returns a copy, so callers
     * cannot change ALL_STAGES.
     */
    public static final class PinStage {
        public static final int STAGE_ONE = 1;
        public static final int STAGE_TWO = 2;
        public static final int STAGE_THREE = 3;
        public static final int STAGE_FOUR = 4;
        public static final int STAGE_FIVE = 5;
        private static final int[] ALL_STAGES = new int[]{STAGE_ONE, STAGE_TWO, STAGE_THREE, STAGE_FOUR, STAGE_FIVE};

        public static int[] values() {
            return (int[]) ALL_STAGES.clone();
        }

        protected PinStage() {
        }
    }

    public final void updateForStage(int stage) {
        // stage is shifted to a zero-based index into PinStateMap.stageCases, so it must be at
        // least 1. The value looked up there, not stage itself, picks the case, and any looked-up
        // value outside 1 to 5 changes nothing.
        switch (PinStateMap.stageCases[(stage - 1)]) {
            case 1:
                this.tv_lockscreen_top_header.setText(2131231018);
                this.bt_unlock.setText(2131231013);
                this.bt_cancel.setText(2131231012);
                break;
            case 2:
                this.tv_lockscreen_top_header.setText(2131231019);
                this.bt_unlock.setText(2131231014);
                this.bt_cancel.setText(2131231011);
                // Cases 2, 4 and 5 hide the mid header, while cases 1 and 3 leave its visibility
                // as it was.
                this.tv_lockscreen_mid_header.setVisibility(View.INVISIBLE);
                break;
            case 3:
                tv_lockscreen_top_header.setText(2131231019);
                bt_unlock.setText(2131231014);
                bt_cancel.setText(2131231012);
                break;
            case 4:
                tv_lockscreen_top_header.setText(2131231021);
                bt_unlock.setText(2131231014);
                bt_cancel.setText(2131231011);
                tv_lockscreen_mid_header.setVisibility(View.INVISIBLE);
                break;
            case 5:
                tv_lockscreen_top_header.setText(2131231020);
                bt_unlock.setText(2131231015);
                bt_cancel.setText(2131231011);
                tv_lockscreen_mid_header.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    public final void showRemainingAttempts(int attempts) {
        // The format resource receives the attempt count as its only argument. The header is then
        // made visible, undoing any INVISIBLE set by updateForStage.
        String message = String.format(getString(2131230943),
                new Object[]{Integer.valueOf(attempts)});
        tv_lockscreen_mid_header.setText(message);
        tv_lockscreen_mid_header.setVisibility(View.VISIBLE);
    }

    public final void disableKeypad() {

        // Disables all twelve buttons, unlock and cancel included, then invalidates each one so it
        // is redrawn.
        bt_one.setEnabled(false);
        bt_two.setEnabled(false);
        bt_three.setEnabled(false);
        bt_four.setEnabled(false);
        bt_five.setEnabled(false);
        bt_six.setEnabled(false);
        bt_seven.setEnabled(false);
        bt_eight.setEnabled(false);
        bt_nine.setEnabled(false);
        bt_zero.setEnabled(false);

        bt_unlock.setEnabled(false);
        bt_cancel.setEnabled(false);

        bt_one.invalidate();
        bt_two.invalidate();
        bt_three.invalidate();
        bt_four.invalidate();
        bt_five.invalidate();
        bt_six.invalidate();
        bt_seven.invalidate();
        bt_eight.invalidate();
        bt_nine.invalidate();
        bt_zero.invalidate();

        bt_cancel.invalidate();
        bt_unlock.invalidate();

    }

    public final void enableKeypad() {

        // the unlock button is left disabled
        bt_one.setEnabled(true);
        // Re-enables the ten digits and cancel. Unlock stays off until a digit press turns it on
        // through digitButtonClicked.
        bt_two.setEnabled(true);
        bt_three.setEnabled(true);
        bt_four.setEnabled(true);
        bt_five.setEnabled(true);
        bt_six.setEnabled(true);
        bt_seven.setEnabled(true);
        bt_eight.setEnabled(true);
        bt_nine.setEnabled(true);
        bt_zero.setEnabled(true);

        bt_cancel.setEnabled(true);

        bt_one.invalidate();
        bt_two.invalidate();
        bt_three.invalidate();
        bt_four.invalidate();
        bt_five.invalidate();
        bt_six.invalidate();
        bt_seven.invalidate();
        bt_eight.invalidate();
        bt_nine.invalidate();
        bt_zero.invalidate();

        bt_cancel.invalidate();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, so methods that touch them must not run until
        // onCreateView binds again.
        ButterKnife.unbind(this);
    }

}
