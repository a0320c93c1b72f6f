/*
 * Stand-in for the helper that ViewDelegateFactory makes for a view's host on API 14 and 15: it keeps the context
 * and the host.
 */
package unnamed;

import android.content.Context;

class ViewDelegate {
    final Context context;
    final DelegateHost host;

    ViewDelegate(Context context, DelegateHost host) {
        this.context = context;
        this.host = host;
    }
}
