/*
 * Lets a host register a listener that receives a Rect through onFitSystemWindows.
 */
package unnamed;

import android.graphics.Rect;

public interface FitSystemWindowsHost {

    void setOnFitSystemWindowsListener(OnFitSystemWindowsListener listener);

    interface OnFitSystemWindowsListener {

        void onFitSystemWindows(Rect value);
    }
}
