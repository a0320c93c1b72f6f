/*
 * ScannerException subtype that adds no state, so only its type sets it apart from other scan
 * errors.
 */
package unnamed;

@SuppressWarnings("serial")
public final class EmptyScanException extends ScannerException {

}
