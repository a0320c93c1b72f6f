/*
 * Stand-in for the design library's animated view that SilentAnimationListener holds; no member of it is called.
 */
package unnamed;

class AnimatedView {
}
