package unnamed;

import com.google.gson.Gson;

/**
 * Writes an object, or the object that a {@link JsonBuilder} holds, as JSON text.
 */
public final class JsonConverter {

    private final Gson gson = new Gson();

    public String toJson(Object value) {
        return gson.toJson(value instanceof JsonBuilder ? ((JsonBuilder) value).object : value);
    }
}
