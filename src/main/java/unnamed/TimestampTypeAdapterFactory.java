package unnamed;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Adapts {@link Timestamp}. This adapter is immutable so it can be safely shared between threads.
 */
final class TimestampTypeAdapterFactory implements AdapterFactory {
    TimestampTypeAdapterFactory() {
    }

    @Override public final <T> TreeAdapter<T> create(JsonContext context, TypeKey<T> type) {
        // Only the exact Timestamp class is handled; subclasses and every other type get null.
        if (type.rawType != Timestamp.class) {
            return null;
        }
        // Timestamps are written through whatever adapter the context holds for Date.
        final TreeAdapter dateTypeAdapter = context.getAdapter(new TypeKey(Date.class));
        TreeAdapter ts = new TimestampAdapter(this, dateTypeAdapter);
        @SuppressWarnings("unchecked")
        TreeAdapter<T> t = (TreeAdapter<T>) ts;
        return t;
    }
}
