/*
 * Stand-in for the helper that ViewDelegateFactory makes from API 16 on.
 */
package unnamed;

import android.content.Context;

class ViewDelegateApi16 extends ViewDelegate {
    ViewDelegateApi16(Context context, DelegateHost host) {
        super(context, host);
    }
}
