/*
 * Callback contract that supplies two integer values and an error hook, which may throw a
 * ScannerException.
 */
package unnamed;

public interface ScanCallback {

    int getCode();

    int getFlags();

    void onError(ScannerException exception) throws ScannerException;
}
