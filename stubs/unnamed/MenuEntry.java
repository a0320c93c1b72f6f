/*
 * Stand-in for the support library's sub-menu that MenuView looks for; no member of it is called.
 */
package unnamed;

class MenuEntry {
}
