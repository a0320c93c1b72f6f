/*
 * Gson writer for URL values: it writes the URL's external form string, or a JSON null when the
 * URL is null.
 */
package unnamed;

import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.net.URL;

final class UrlTypeAdapter extends TreeAdapter {
 @Override
 public final void write(JsonWriter out, Object value) throws IOException {
  URL url = (URL) value;
  out.value((url == null ?  null : url.toExternalForm()));
 }
}
