package unnamed;

/**
 * Fills the injected fields of an instance.
 */
public interface FieldInjector<T> {

    void injectMembers(T instance);
}
