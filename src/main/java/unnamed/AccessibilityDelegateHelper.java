/*
 * Static helpers that keep platform accessibility delegate types behind plain Object. createBridge
 * wraps an AccessibilityDelegateBridge listener in an implementation object. The other two helpers
 * cast a bridge back to View.AccessibilityDelegate to forward node-provider and action requests
 * for a host view. Any bridge passed in must be a View.AccessibilityDelegate, or the cast throws
 * ClassCastException.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

class AccessibilityDelegateHelper {


    /**
     * @param listener The listener.
     * @return A new bridge object that passes its calls on to the listener.
     */
    public static Object createBridge( final AccessibilityDelegateBridge listener) {
        return new AccessibilityDelegateBridgeImpl( listener);
    }

    /**
     * @see View.AccessibilityDelegate#getAccessibilityNodeProvider(View)
     */
    public static Object getNodeProvider(final Object bridge, View host) {
        // The cast happens on each call, so a bridge of the wrong type fails here, not when it is
        // stored.
        return ((View.AccessibilityDelegate) bridge).getAccessibilityNodeProvider(host);
    }

    /**
     * @see View.AccessibilityDelegate#performAccessibilityAction(View, int, Bundle)
     */
    public static boolean performAction(final Object bridge, View host, int action, Bundle args) {
        return ((View.AccessibilityDelegate) bridge).performAccessibilityAction(host, action, args);
    }

    /**
     * interface for passing on calls to AccessibilityDelegates.
     */
    public interface AccessibilityDelegateBridge {
        void onInitializeAccessibilityEvent(View host, AccessibilityEvent event);

        /**
         * The node info comes in as Object, so implementations cast it themselves.
         */
        void onInitializeAccessibilityNodeInfo(View host, Object info);

        void onPopulateAccessibilityEvent(View host, AccessibilityEvent event);

        boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event);

        void sendAccessibilityEvent(View host, AccessibilityEvent event);

        boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event);

        void sendAccessibilityEventUnchecked(View host, int eventType);

        /**
         * This returns Object, as getNodeProvider does, so the interface names no node-provider
         * type.
         */
        Object getAccessibilityNodeProvider2(View host);

        boolean performAccessibilityAction2(View host, int action, Bundle args);
    }
}
