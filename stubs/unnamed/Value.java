/*
 * Stand-in for the support library's menu item that MenuView adds and removes; no member of it is called.
 */
package unnamed;

class Value {
}
