/*
 * Declares a tagged logger: a method for each level from verbose to error, some also taking an
 * exception or throwable.
 */
package unnamed;

public interface KitLogger {
   void verbose(String tag, String text);

   void debug(String tag, String text);

   void debug(String tag, String text, Exception exception);

   void info(String tag, String text);

   void info(String tag, String text, Throwable throwable);

   void warn(String tag, String text);

   void warn(String tag, String text, Exception exception);

   /**
    * Takes no tag or level, so its answer covers the logger as a whole.
    */
   boolean isLoggable();

   void log(int priority, String tag, String text);

   void error(String tag, String text);
}
