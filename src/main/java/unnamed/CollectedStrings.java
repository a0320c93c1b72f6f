/*
 * Logs each appended string and keeps it in a list, then lets the base handler process it as
 * usual.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

final class CollectedStrings extends OutputHandler {
    CollectedStrings(String[] strings, ArrayList collectedStrings) {
        super(strings);
        collected = collectedStrings;
    }

    /**
     * The text is in collected before the base handler runs.
     */
    @Override
    public final void appendItem(int id, String text) {
        Console.log(text);
        collected.add(text);
        super.appendItem(id, text);
    }

    final List collected;
}
