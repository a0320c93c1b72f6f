package unnamed;

/**
 * Makes the adapter for a type, or null when it does not handle that type.
 */
interface AdapterFactory {
    <T> TreeAdapter<T> create(JsonContext context, TypeKey<T> type);
}
