package unnamed;

/**
 * Logging contract whose methods take two strings, some adding an exception or throwable.
 */
public interface Logger2 {
   void verbose(String a, String b);

   void debug(String a, String b);

   void debug(String a, String b, Exception c);

   void info(String a, String b);

   void info(String a, String b, Throwable c);

   void warn(String a, String b);

   void warn(String a, String b, Exception c);

   boolean isLoggable();

   void log(int a, String b, String c);

   void error(String a, String b);
}
