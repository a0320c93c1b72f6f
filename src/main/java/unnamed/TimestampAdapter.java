/*
 * Serializes by delegation: write passes the writer and value unchanged to the adapter given at
 * construction and adds no output of its own.
 */
package unnamed;

import com.google.gson.stream.JsonWriter;
import java.io.IOException;

/**
 * Writes a Timestamp through the adapter for Date.
 */
final class TimestampAdapter extends TreeAdapter {
    private final TreeAdapter dateTypeAdapter;

    TimestampAdapter(TimestampTypeAdapterFactory factory, TreeAdapter dateTypeAdapter) {
        this.dateTypeAdapter = dateTypeAdapter;
    }

    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        // Any IOException from the delegate propagates to the caller.
        dateTypeAdapter.write(out, value);
    }
}
