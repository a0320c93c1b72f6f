/*
 * Adapts the platform-side delegate callbacks, declared by
 * AccessibilityDelegateHelper.AccessibilityDelegateBridge, onto one AccessibilityDelegateCompat2
 * instance, so that instance's overridable methods receive the accessibility work. Node info
 * arrives as a raw Object and is wrapped in AccessibilityNodeInfoCompat before it is forwarded. A
 * provider coming back is unwrapped to its platform object. ApiLevel16Impl.createBridge builds one
 * bridge for each compat instance and passes it to AccessibilityDelegateHelper.createBridge.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

class AccessibilityBridge implements AccessibilityDelegateHelper.AccessibilityDelegateBridge {
    final AccessibilityDelegateCompat2.ApiLevel16Impl impl;
    final AccessibilityDelegateCompat2 compat;

    AccessibilityBridge(AccessibilityDelegateCompat2.ApiLevel16Impl impl, AccessibilityDelegateCompat2 compat) {
        this.impl = impl;
        this.compat = compat;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return compat.dispatchPopulateAccessibilityEvent(host, event);
    }

    @Override
    public void sendAccessibilityEvent(View host, AccessibilityEvent event) {
        compat.onInitializeAccessibilityNodeInfo(host, event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, Object info) {
        // The platform hands node info over untyped, so it is wrapped here to match
        // setAccessibilityNodeInfo's compat parameter type.
        compat.setAccessibilityNodeInfo(host, new AccessibilityNodeInfoCompat(info));
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        compat.onPopulateAccessibilityEvent(host, event);
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return compat.onRequestSendAccessibilityEvent(host, child, event);
    }

    @Override
    public void sendAccessibilityEventUnchecked(View host, int eventType) {
        compat.sendAccessibilityEvent(host, eventType);
    }

    @Override
    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        compat.onInitializeAccessibilityEvent(host, event);
    }

    @Override
    public Object getAccessibilityNodeProvider2(View host) {
        AccessibilityNodeProviderCompat accessibilityNodeProviderCompat = compat.getAccessibilityNodeProvider(host);
        // A null compat provider is passed through as null rather than unwrapped, which would
        // throw a NullPointerException on getProvider.
        return accessibilityNodeProviderCompat != null ? accessibilityNodeProviderCompat.getProvider() : null;
    }

    @Override
    public boolean performAccessibilityAction2(View host, int action, Bundle args) {
        return compat.performAccessibilityAction(host, action, args);
    }
}
