/*
 * Callback that takes ProgressInfo when a value changes, with a nested holder interface to get,
 * set and test for a Value.
 */
package unnamed;

public interface ValueChangeListener {
    void onValueChanged(ProgressInfo progressInfo);
    
    public interface ValueHolder {
        Value getValue();

        void setValue(Value value);

        boolean hasValue();
    }
}
