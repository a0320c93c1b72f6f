/*
 * Turns platform accessibility callbacks into calls on an
 * AccessibilityDelegateHelper.AccessibilityDelegateBridge, so an object outside the platform's
 * class hierarchy can act as a view's accessibility delegate. The listener is fixed at
 * construction, and each override calls it and returns its result; the delegate keeps no other
 * state. The node provider comes back untyped from getAccessibilityNodeProvider2 and is cast here,
 * and actions go to performAccessibilityAction2.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

/**
 * The platform delegate made by AccessibilityDelegateHelper.createBridge: each call goes on to the listener
 * method that takes the same arguments.
 */
class AccessibilityDelegateBridgeImpl extends View.AccessibilityDelegate {
    /**
     * Set once; it must be non-null, because every override calls it without a check.
     */
    private final AccessibilityDelegateHelper.AccessibilityDelegateBridge listener;

    AccessibilityDelegateBridgeImpl(AccessibilityDelegateHelper.AccessibilityDelegateBridge listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return listener.dispatchPopulateAccessibilityEvent(host, event);
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        listener.onInitializeAccessibilityEvent(host, event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        listener.onInitializeAccessibilityNodeInfo(host, info);
    }

    @Override
    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        listener.onPopulateAccessibilityEvent(host, event);
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return listener.onRequestSendAccessibilityEvent(host, child, event);
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        listener.sendAccessibilityEventUnchecked(host, eventType);
    }

    @Override
    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        listener.sendAccessibilityEvent(host, event);
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
        // The listener returns Object; null passes through the cast, and anything that is not an
        // AccessibilityNodeProvider throws ClassCastException here.
        return (AccessibilityNodeProvider) listener.getAccessibilityNodeProvider2(host);
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // A true result tells the platform that the action was handled, so it is not performed
        // again by default.
        return listener.performAccessibilityAction2(host, action, args);
    }
}
