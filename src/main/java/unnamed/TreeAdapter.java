/*
 * Base for adapters that serialize a value through a JsonWriter. toJsonTree runs the subclass's
 * write against Gson's in-memory JsonTreeWriter and returns the built JsonElement instead of text.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

public abstract class TreeAdapter<T> {
    public abstract void write(JsonWriter out, T value) throws IOException;

    public final JsonElement toJsonTree(T value) {
        try {
            JsonTreeWriter jsonWriter = new JsonTreeWriter();
            write(jsonWriter, value);
            return jsonWriter.get();
        } catch (IOException e) {
            // Wraps the checked IOException from write in Gson's unchecked JsonIOException.
            throw new JsonIOException(e);
        }
    }
}
