package unnamed;

import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class NumberTypeAdapter extends TreeAdapter {
    final ufe8f owner;

    NumberTypeAdapter(ufe8f owner) {
        this.owner = owner;
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object o) throws IOException {
        // A null number takes the writer's no-argument call; otherwise its float value goes to
        // ufe8f first.
        Number n = (Number) o;
        if (n == null) {
            jsonWriter.nullValue();
        } else {
            ufe8f.access$3700(n.floatValue());
            jsonWriter.value(n);
        }
    }
}
