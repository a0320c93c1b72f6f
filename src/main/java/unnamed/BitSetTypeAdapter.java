package unnamed;

import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.util.BitSet;

/**
 * Adapts a Java {@code BitSet} to a JSON array of 1's and 0's.
 */
final class BitSetTypeAdapter extends TreeAdapter {
    BitSetTypeAdapter() {
    }

    @Override
    public final void write(JsonWriter out, Object v) throws IOException {
        BitSet value = (BitSet)v;

        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginArray();
        // Writes one element per bit up to the highest set bit, so trailing clear bits are
        // dropped: bits {0, 2} give [1,0,1] and an empty set gives [].
        for (int i = 0; i < value.length(); i++) {
            out.value(value.get(i) ? 1 : 0);
        }
        out.endArray();
    }
}
