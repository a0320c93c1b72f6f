/*
 * Writes a URI to JSON as its ASCII string, with non-ASCII characters percent-encoded, or writes a
 * JSON null for a null value.
 */
package unnamed;

import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.net.URI;

/**
 * Adapts {@code URI} to its string representation.
 */
final class UriTypeAdapter extends TreeAdapter {
    UriTypeAdapter() {
    }

    @Override
    public final void write(JsonWriter out, Object v) throws IOException {
        URI value = (URI)v;
        out.value(value == null ? null : value.toASCIIString());
    }
}
