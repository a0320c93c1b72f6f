/*
 * Stand-in for the design library's animation host: the callback type that the panel listeners hold.
 */
package unnamed;

class AnimationHost {
    interface AnimationCallback {
    }
}
