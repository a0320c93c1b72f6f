/*
 * Writes a UUID to JSON in its standard hyphenated text form, or writes a JSON null when the value
 * is null.
 */
package unnamed;

import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * Adapts {@code java.util.UUID} to its string representation.
 */
final class UuidTypeAdapter extends TreeAdapter {
    UuidTypeAdapter() {
    }

    @Override
    public final void write(JsonWriter out, Object v) throws IOException {
        UUID value = (UUID)v;
        out.value(value == null ? null : value.toString());
    }
}
