package unnamed;

import java.util.List;

/**
 * Looks up adapters: the first factory that handles a type gives its adapter.
 */
final class JsonContext {
    private final List<AdapterFactory> factories;

    JsonContext(List<AdapterFactory> factories) {
        this.factories = factories;
    }

    <T> TreeAdapter<T> getAdapter(TypeKey<T> type) {
        for (AdapterFactory factory : factories) {
            TreeAdapter<T> adapter = factory.create(this, type);
            if (adapter != null) {
                return adapter;
            }
        }
        throw new IllegalArgumentException("no adapter for " + type.rawType);
    }
}
