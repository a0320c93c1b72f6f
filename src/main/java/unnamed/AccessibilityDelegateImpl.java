/*
 * Sits in the platform's View.AccessibilityDelegate slot and passes each of its seven overridden
 * callbacks to an AccessibilityDelegateCompat.AccessibilityBridge, such as
 * AccessibilityBridgeApi14, through the bridge method named like it with a "3" suffix. Boolean
 * results come back from the bridge unchanged. getAccessibilityNodeProvider and
 * performAccessibilityAction are not overridden, so they keep the platform's default behavior.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * The platform delegate made by AccessibilityDelegateCompat.newBridge: each call goes on to the bridge.
 */
class AccessibilityDelegateImpl extends View.AccessibilityDelegate {
    /**
     * Fixed at construction and the only state; a null bridge fails on the first callback.
     */
    private final AccessibilityDelegateCompat.AccessibilityBridge bridge;

    AccessibilityDelegateImpl(AccessibilityDelegateCompat.AccessibilityBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return bridge.dispatchPopulateAccessibilityEvent3(host, event);
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        bridge.onInitializeAccessibilityEvent3(host, event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        // The node info goes on as the platform type; the bridge takes it as Object, and
        // AccessibilityBridgeApi14 wraps it in the compat type.
        bridge.onInitializeAccessibilityNodeInfo3(host, info);
    }

    @Override
    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        bridge.onPopulateAccessibilityEvent3(host, event);
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return bridge.onRequestSendAccessibilityEvent3(host, child, event);
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        bridge.sendAccessibilityEvent3(host, eventType);
    }

    @Override
    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        bridge.sendAccessibilityEventUnchecked3(host, event);
    }
}
