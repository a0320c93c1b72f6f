package unnamed;

import com.google.gson.JsonObject;

/**
 * Builds a JSON object of text properties.
 */
public final class JsonBuilder {

    final JsonObject object = new JsonObject();

    public void add(String name, String value) {
        object.addProperty(name, value);
    }
}
