/*
 * Stand-in for the host that a ViewDelegate serves; no member of it is called.
 */
package unnamed;

interface DelegateHost {
}
