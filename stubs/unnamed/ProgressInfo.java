/*
 * Stand-in for the support library's menu model that MenuView and ValueChangeListener pass around; no member of it
 * is called.
 */
package unnamed;

class ProgressInfo {
}
