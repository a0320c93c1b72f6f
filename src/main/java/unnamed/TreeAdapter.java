package unnamed;

import java.io.IOException;

public abstract class TreeAdapter<T> {
    public abstract void write(JsonWriter out, T value) throws IOException;

    /**
     * A write that leaves an array or object open is rejected, and an IOException is rethrown
     * unchecked.
     */
    public final JsonElement toJsonTree(T value) {
        try {
            JsonTreeWriter jsonWriter = new JsonTreeWriter();
            write(jsonWriter, value);
            if (!jsonWriter.stack.isEmpty()) {
                throw new IllegalStateException("Expected one JSON element but was " + jsonWriter.stack);
            }
            return jsonWriter.product;
        } catch (IOException e) {
            throw new JsonRuntimeException(e);
        }
    }
}
