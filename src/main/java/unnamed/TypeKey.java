package unnamed;

/**
 * A type that an adapter is looked up for.
 */
final class TypeKey<T> {
    final Class<?> rawType;

    TypeKey(Class<?> rawType) {
        this.rawType = rawType;
    }
}
