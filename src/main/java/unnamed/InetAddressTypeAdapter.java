/*
 * Writes an InetAddress to JSON as its numeric host address text, or writes a JSON null when the
 * value is null.
 */
package unnamed;

import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Adapts {@code InetAddress} to its string representation.
 */
final class InetAddressTypeAdapter extends TreeAdapter {
    InetAddressTypeAdapter() {
    }

    @Override
    public final void write(JsonWriter out, Object v) throws IOException {
        InetAddress value = (InetAddress)v;
        out.value(value == null ? null : value.getHostAddress());
    }
}
