package unnamed;

import android.text.format.Time;

import ch.qos.logback.classic.Level;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a support incident number: a letter for the log level (O off, E error, W warn, D debug, T trace), six
 * digits, and optionally "-" and the number of days that the level holds (one day without). Example: D123456-3.
 * An empty number is valid too: it turns the logging off.
 */
public final class LogLevelParser {

    private static final Pattern NUMBER = Pattern.compile("([OEWDT])(\\d{6})(?:-(\\d{1,2}))?");

    private LogLevelParser() {
    }

    public static boolean isValid(String number) {
        return number != null && (number.isEmpty() || NUMBER.matcher(number.trim().toUpperCase()).matches());
    }

    public static Level parseLevel(String number) {
        switch (match(number).group(1).charAt(0)) {
            case 'E':
                return Level.ERROR;
            case 'W':
                return Level.WARN;
            case 'D':
                return Level.DEBUG;
            case 'T':
                return Level.TRACE;
            default:
                return Level.OFF;
        }
    }

    /**
     * When the level ends: now plus the number's days.
     */
    public static Time parseDuration(String number) {
        String days = match(number).group(3);
        Time end = new Time(Time.TIMEZONE_UTC);
        end.setToNow();
        end.monthDay += days == null ? 1 : Integer.parseInt(days);
        end.normalize(true);
        return end;
    }

    private static Matcher match(String number) {
        Matcher matcher = NUMBER.matcher(number.trim().toUpperCase());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("not a support incident number: " + number);
        }
        return matcher;
    }
}
