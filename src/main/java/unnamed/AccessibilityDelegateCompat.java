/*
 * Wraps the platform View.AccessibilityDelegate behind plain Object parameters, so callers can
 * hold delegates and node infos without naming the platform types. Each static method casts its
 * Object argument to AccessibilityDelegate (or AccessibilityNodeInfo) and forwards the call
 * unchanged, returning the platform result where there is one. newBridge builds an
 * AccessibilityDelegateImpl around an AccessibilityBridge whose methods mirror the forwarded ones.
 * Passing an object of another type to these methods fails with ClassCastException.
 */
package unnamed;

import android.view.View;
import android.view.View.AccessibilityDelegate;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

class AccessibilityDelegateCompat {
   /**
    * Returns a default platform delegate typed as Object; it is the kind of value the other static
    * methods expect as their first argument.
    */
   public static Object newAccessibilityDelegate() {
      return new AccessibilityDelegate();
   }

   public static Object newBridge(AccessibilityBridge bridge) {
      return new AccessibilityDelegateImpl(bridge);
   }

   public static boolean dispatchPopulateAccessibilityEvent2(Object accessibilityDelegate, View host, AccessibilityEvent event) {
      return ((AccessibilityDelegate)accessibilityDelegate).dispatchPopulateAccessibilityEvent(host, event);
   }

   public static void onInitializeAccessibilityEvent2(Object accessibilityDelegate, View host, AccessibilityEvent event) {
      ((AccessibilityDelegate)accessibilityDelegate).onInitializeAccessibilityEvent(host, event);
   }

   /**
    * info must be an AccessibilityNodeInfo; it is typed Object so callers' signatures do not name
    * the platform class.
    */
   public static void onInitializeAccessibilityNodeInfo2(Object accessibilityDelegate, View host, Object info) {
      ((AccessibilityDelegate)accessibilityDelegate).onInitializeAccessibilityNodeInfo(host, (AccessibilityNodeInfo)info);
   }

   public static void onPopulateAccessibilityEvent2(Object accessibilityDelegate, View host, AccessibilityEvent event) {
      ((AccessibilityDelegate)accessibilityDelegate).onPopulateAccessibilityEvent(host, event);
   }

   public static boolean onRequestSendAccessibilityEvent2(Object accessibilityDelegate, ViewGroup host, View child, AccessibilityEvent event) {
      return ((AccessibilityDelegate)accessibilityDelegate).onRequestSendAccessibilityEvent(host, child, event);
   }

   public static void sendAccessibilityEvent2(Object accessibilityDelegate, View host, int eventType) {
      ((AccessibilityDelegate)accessibilityDelegate).sendAccessibilityEvent(host, eventType);
   }

   public static void sendAccessibilityEventUnchecked2(Object accessibilityDelegate, View host, AccessibilityEvent event) {
      ((AccessibilityDelegate)accessibilityDelegate).sendAccessibilityEventUnchecked(host, event);
   }

   /**
    * Callbacks handed to AccessibilityDelegateImpl by newBridge; each takes the same arguments as
    * the delegate method of the matching name.
    */
   public interface AccessibilityBridge {
      void sendAccessibilityEventUnchecked3(View host, AccessibilityEvent event);

      boolean dispatchPopulateAccessibilityEvent3(View host, AccessibilityEvent event);

      void onPopulateAccessibilityEvent3(View host, AccessibilityEvent event);

      void onInitializeAccessibilityEvent3(View host, AccessibilityEvent event);

      void onInitializeAccessibilityNodeInfo3(View host, Object info);

      boolean onRequestSendAccessibilityEvent3(ViewGroup host, View child, AccessibilityEvent event);

      void sendAccessibilityEvent3(View host, int eventType);
   }
}
