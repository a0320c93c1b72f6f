/*
 * Stand-in for the kind of message that a PresenterView shows; no member of it is called.
 */
package unnamed;

class ScreenContext {
}
