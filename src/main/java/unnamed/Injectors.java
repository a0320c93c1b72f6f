package unnamed;

/**
 * Field injectors for types that have no injected fields of their own.
 */
public final class Injectors {

    private Injectors() {
    }

    /**
     * Injects nothing: the instance's constructor did all there is to do.
     */
    public enum Binding implements FieldInjector<Object> {
        INSTANCE;

        @Override
        public void injectMembers(Object instance) {
            if (instance == null) {
                throw new NullPointerException("Cannot inject members into a null reference");
            }
        }
    }
}
