/*
 * Chooses a ViewDelegate by SDK level: ViewDelegateApi16 on 16 and above, plain ViewDelegate on 14
 * and 15, and an UnsupportedOperationException below 14. The private constructor means the class
 * is used only through its static method.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public final class ViewDelegateFactory {

    private ViewDelegateFactory() {

    }

    public static ViewDelegate create(Context context, DelegateHost host) {
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 16) {
            return new ViewDelegateApi16(context, host);
        } else if (apiLevel >= 14) {
            return new ViewDelegate(context, host);
        }
        throw new UnsupportedOperationException();
    }

}
