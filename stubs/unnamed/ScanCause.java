/*
 * Stand-in for the failure that a WrappedScanException carries as its cause.
 */
package unnamed;

class ScanCause extends Exception {
}
