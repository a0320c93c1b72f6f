/*
 * Stand-in for the console that the output handlers write to: lines go to the log.
 */
package unnamed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class Console {
    private static final Logger LOG = LoggerFactory.getLogger(Console.class);

    static void log(String text) {
        LOG.debug(text);
    }

    static void print(String text) {
        LOG.info(text);
    }
}
