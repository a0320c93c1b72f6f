/*
 * Writes a Locale to JSON as the text from its toString, for example en_US, or writes a JSON null
 * for a null value.
 */
package unnamed;

import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * Adapts {@code java.util.Locale} to its string representation.
 */
final class LocaleTypeAdapter extends TreeAdapter {
    LocaleTypeAdapter() {
    }

    @Override
    public final void write(JsonWriter out, Object v) throws IOException {
        Locale value = (Locale)v;
        out.value(value == null ? null : value.toString());
    }
}
