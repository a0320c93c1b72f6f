/*
 * ScannerException subtype that is built either with a ScanCause, which is passed to the
 * superclass, or with no cause at all.
 */
package unnamed;

@SuppressWarnings("serial")
public final class WrappedScanException extends ScannerException {

    public WrappedScanException(final ScanCause cause) {
        super(cause);
    }

    public WrappedScanException() {

    }
}
