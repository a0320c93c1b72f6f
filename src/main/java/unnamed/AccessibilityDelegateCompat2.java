/*
 * Chooses one static AccessibilityDelegateImpl by SDK level when the class loads, and every
 * instance forwards its public accessibility calls to that impl along with a single shared
 * DEFAULT_DELEGATE created by the same impl. Each instance also gets a bridge object from
 * impl.createBridge, which wraps the instance so platform callbacks reach its overridable methods.
 * Under BaseImpl both the delegate and the bridge are null and every call answers with a fixed
 * default. Calls run from a public method, through impl, to static helpers in
 * AccessibilityDelegateCompat or AccessibilityDelegateHelper.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityDelegateCompat2 {
    /**
     * Platform-side object built for this instance by the chosen impl, and null under BaseImpl;
     * package code reads it through getBridge.
     */
    final Object bridge;
    /**
     * Set once in the static block and shared by all instances; it is never reassigned after the
     * class loads.
     */
    private static AccessibilityDelegateImpl impl;
    /**
     * Built by impl.newDelegate(), so the static block must choose impl first; swapping the two
     * statements would call newDelegate on null.
     */
    private static final Object DEFAULT_DELEGATE;

    /**
     * One strategy for each supported API range; apart from newDelegate and createBridge, every
     * method takes the delegate as its first argument, so one shared delegate can serve all
     * instances.
     */
    interface AccessibilityDelegateImpl {
        Object newDelegate();

        Object createBridge(AccessibilityDelegateCompat2 listener);

        boolean dispatchPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event);

        void onPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event);

        void setAccessibilityNodeInfo(Object delegate, View host, AccessibilityNodeInfoCompat info);

        void onInitializeAccessibilityEvent(Object delegate, View host, AccessibilityEvent event);

        boolean onRequestSendAccessibilityEvent(Object delegate, ViewGroup host, View child, AccessibilityEvent event);

        void sendAccessibilityEvent(Object delegate, View host, int eventType);

        void onInitializeAccessibilityNodeInfo(Object delegate, View host, AccessibilityEvent info);

        AccessibilityNodeProviderCompat getAccessibilityNodeProvider(Object delegate, View host);

        boolean performAccessibilityAction(Object delegate, View host, int action, Bundle args);
    }

    /**
     * Used below SDK 14: it creates no delegate or bridge and returns fixed answers, which are
     * false for dispatch and actions, null for the provider, and true for
     * onRequestSendAccessibilityEvent so the send request still goes ahead.
     */
    static class BaseImpl implements AccessibilityDelegateImpl {
        @Override
        public Object newDelegate() {
            return null;
        }

        @Override
        public Object createBridge(final AccessibilityDelegateCompat2 listener) {
            return null;
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            return false;
        }

        @Override
        public void onPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
        }

        @Override
        public void setAccessibilityNodeInfo(Object delegate, View host, AccessibilityNodeInfoCompat info) {
        }

        @Override
        public void onInitializeAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
        }

        @Override
        public boolean onRequestSendAccessibilityEvent(Object delegate, ViewGroup host, View child, AccessibilityEvent event) {
            return true;
        }

        @Override
        public void sendAccessibilityEvent(Object delegate, View host, int eventType) {
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(Object delegate, View host, AccessibilityEvent info) {
        }

        @Override
        public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(Object delegate, View host) {
            return null;
        }

        @Override
        public boolean performAccessibilityAction(Object delegate, View host, int action, Bundle args) {
            return false;
        }
    }

    /**
     * Adds delegate creation, bridging and event forwarding through AccessibilityDelegateCompat's
     * static helpers; the node provider and actions keep BaseImpl's null and false.
     */
    static class ApiLevel14Impl extends BaseImpl {
        @Override
        public Object newDelegate() {
            return AccessibilityDelegateCompat.newAccessibilityDelegate();
        }

        @Override
        public Object createBridge(final AccessibilityDelegateCompat2 listener) {
            // The listener is wrapped into the bridge, so platform callbacks come back to that
            // compat instance.
            return AccessibilityDelegateCompat.newBridge(new AccessibilityBridgeApi14(this, listener));
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            return AccessibilityDelegateCompat.dispatchPopulateAccessibilityEvent2(delegate, host, event);
        }

        @Override
        public void onPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            AccessibilityDelegateCompat.onPopulateAccessibilityEvent2(delegate, host, event);
        }

        @Override
        public void setAccessibilityNodeInfo(Object delegate, View host, AccessibilityNodeInfoCompat info) {
            // The compat node info is unwrapped to the platform object before it is passed to the
            // static helper.
            AccessibilityDelegateCompat.onInitializeAccessibilityNodeInfo2(delegate, host, info.getInfo());
        }

        @Override
        public void onInitializeAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            AccessibilityDelegateCompat.sendAccessibilityEventUnchecked2(delegate, host, event);
        }

        @Override
        public boolean onRequestSendAccessibilityEvent(Object delegate, ViewGroup host, View child, AccessibilityEvent event) {
            return AccessibilityDelegateCompat.onRequestSendAccessibilityEvent2(delegate, host, child, event);
        }

        @Override
        public void sendAccessibilityEvent(Object delegate, View host, int eventType) {
            AccessibilityDelegateCompat.sendAccessibilityEvent2(delegate, host, eventType);
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(Object delegate, View host, AccessibilityEvent info) {
            AccessibilityDelegateCompat.onInitializeAccessibilityEvent2(delegate, host, info);
        }
    }

    /**
     * Keeps the API 14 event forwarding and switches to AccessibilityBridge, whose interface also
     * carries node-provider and action callbacks through AccessibilityDelegateHelper.
     */
    static class ApiLevel16Impl extends ApiLevel14Impl {
        @Override
        public Object createBridge(final AccessibilityDelegateCompat2 listener) {
            return AccessibilityDelegateHelper.createBridge(new AccessibilityBridge(this, listener));
        }

        @Override
        public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(Object delegate, View host) {
            Object provider = AccessibilityDelegateHelper.getNodeProvider(delegate, host);
            // Only a non-null provider is wrapped; null means the delegate supplies no provider.
            if (provider != null) {
                return new AccessibilityNodeProviderCompat(provider);
            }
            return null;
        }

        @Override
        public boolean performAccessibilityAction(Object delegate, View host, int action, Bundle args) {
            return AccessibilityDelegateHelper.performAction(delegate, host, action, args);
        }
    }

    static {
        // The highest level is checked first, so each device gets the richest impl it supports;
        // for example SDK 15 fails the first test and gets ApiLevel14Impl, and SDK 10 gets
        // BaseImpl.
        if (Build.VERSION.SDK_INT >= 16) {
            impl = new ApiLevel16Impl();
        } else if (Build.VERSION.SDK_INT >= 14) {
            impl = new ApiLevel14Impl();
        } else {
            impl = new BaseImpl();
        }
        DEFAULT_DELEGATE = impl.newDelegate();
    }

    public AccessibilityDelegateCompat2() {
        // This runs during construction, so createBridge receives this before any subclass
        // constructor body has run.
        bridge = impl.createBridge(this);
    }

    Object getBridge() {
        return bridge;
    }

    /**
     * Each public method passes the shared DEFAULT_DELEGATE as the target, so the platform default
     * applies unless a subclass overrides the method.
     */
    public void sendAccessibilityEvent(View host, int eventType) {
        impl.sendAccessibilityEvent(DEFAULT_DELEGATE, host, eventType);
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        impl.onInitializeAccessibilityEvent(DEFAULT_DELEGATE, host, event);
    }

    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return impl.dispatchPopulateAccessibilityEvent(DEFAULT_DELEGATE, host, event);
    }

    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        impl.onPopulateAccessibilityEvent(DEFAULT_DELEGATE, host, event);
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityEvent info) {
        impl.onInitializeAccessibilityNodeInfo(DEFAULT_DELEGATE, host, info);
    }

    public void setAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        impl.setAccessibilityNodeInfo(DEFAULT_DELEGATE, host, info);
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return impl.onRequestSendAccessibilityEvent(DEFAULT_DELEGATE, host, child, event);
    }

    public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View host) {
        // Returns null below SDK 16, where the inherited BaseImpl answer is used.
        return impl.getAccessibilityNodeProvider(DEFAULT_DELEGATE, host);
    }

    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // Returns false below SDK 16 for the same reason.
        return impl.performAccessibilityAction(DEFAULT_DELEGATE, host, action, args);
    }
}
