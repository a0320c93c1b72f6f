/*
 * Casts the untyped node-info object to AccessibilityNodeInfo and records which view it labels.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

class AccessibilityCompat {
 public static void setLabelFor2(Object info, View labeled) {
  ((AccessibilityNodeInfo)info).setLabelFor(labeled);
 }
}
