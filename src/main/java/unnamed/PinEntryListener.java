package unnamed;

/**
 * Receives what the PIN pad is given: a PIN to check, or a cancel.
 */
public interface PinEntryListener {

    void onPinEntered(String pin);

    void onCancel();
}
