/*
 * Adapts the platform delegate's calls to the compat delegate. AccessibilityDelegateImpl forwards
 * each View.AccessibilityDelegate callback to the matching "3" method here, and that method calls
 * compat. The raw node info arrives as an Object and is wrapped in AccessibilityNodeInfoCompat
 * before compat sees it. The boolean results of the dispatch and request methods pass back
 * unchanged, so compat decides whether an event is populated or sent.
 */
package unnamed;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * From API 14 the platform delegate calls these methods, and each one goes on to compat.
 */
class AccessibilityBridgeApi14 implements AccessibilityDelegateCompat.AccessibilityBridge {
    final AccessibilityDelegateCompat2.ApiLevel14Impl impl;
    /**
     * The delegate that receives each forwarded call; it must be non-null, as no method checks it.
     */
    final AccessibilityDelegateCompat2 compat;

    AccessibilityBridgeApi14(AccessibilityDelegateCompat2.ApiLevel14Impl impl, AccessibilityDelegateCompat2 compat) {
        this.impl = impl;
        this.compat = compat;
    }

    @Override
    public void sendAccessibilityEventUnchecked3(View host, AccessibilityEvent event) {
        compat.onInitializeAccessibilityNodeInfo(host, event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent3(View host, AccessibilityEvent event) {
        // A true result tells the platform that the event text is complete, so the usual
        // population by the host's children is skipped.
        return compat.dispatchPopulateAccessibilityEvent(host, event);
    }

    @Override
    public void onPopulateAccessibilityEvent3(View host, AccessibilityEvent event) {
        compat.onPopulateAccessibilityEvent(host, event);
    }

    @Override
    public void onInitializeAccessibilityEvent3(View host, AccessibilityEvent event) {
        compat.onInitializeAccessibilityEvent(host, event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo3(View host, Object info) {
        // The platform hands the node info over untyped; wrapping it gives compat the
        // support-library type for the same node.
        compat.setAccessibilityNodeInfo(host, new AccessibilityNodeInfoCompat(info));
    }

    @Override
    public boolean onRequestSendAccessibilityEvent3(ViewGroup host, View child, AccessibilityEvent event) {
        // True lets the child's event go on up the view hierarchy; false stops it at this host.
        return compat.onRequestSendAccessibilityEvent(host, child, event);
    }

    @Override
    public void sendAccessibilityEvent3(View host, int eventType) {
        compat.sendAccessibilityEvent(host, eventType);
    }
}
