package unnamed;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class NumberTypeAdapter extends TreeAdapter {
    final Gson owner;

    NumberTypeAdapter(Gson owner) {
        this.owner = owner;
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object o) throws IOException {
        // A null number takes the writer's no-argument call; otherwise its float value is
        // checked first.
        Number n = (Number) o;
        if (n == null) {
            jsonWriter.nullValue();
        } else {
            JsonNumbers.checkValidFloatingPoint(n.floatValue());
            jsonWriter.value(n);
        }
    }
}
