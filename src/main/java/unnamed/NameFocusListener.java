/*
 * Acts only when the field loses the focus; gaining it does nothing. It gets the input method
 * manager from the activity and hides the keyboard tied to the view's window token, with flags 0.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.beltefen.capturein.CinAddIdentity;

/**
 * Hides the keyboard when the name field loses the focus.
 */
public final class NameFocusListener implements View.OnFocusChangeListener {

    private final CinAddIdentity activity;

    public NameFocusListener(CinAddIdentity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
