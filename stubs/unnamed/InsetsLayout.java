/*
 * Stand-in for the support library's layout that takes the window insets for its children.
 */
package unnamed;

interface InsetsLayout {
    void setChildInsets(Object insets, boolean drawStatusBar);
}
