/*
 * Formats a log entry with selected metadata and hands it to a sink; the default sink writes to
 * the Android log. SINK maps levels by threshold: SEVERE (1000) and up to ERROR, WARNING (900) to
 * WARN, INFO (800) to INFO, FINE (500) and up to DEBUG, and anything lower to VERBOSE. So CONFIG
 * (700) prints as DEBUG and FINER (400) as VERBOSE.
 */
package unnamed;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

public final class LogSettings {
    /** Metadata keys printed with each entry. */
    public static final Set TAGS = new HashSet();
    /** Writes to the Android log at the priority matching the level. */
    public static final LogSink SINK = (tag, level, text) -> Log.println(
            level.intValue() >= Level.SEVERE.intValue() ? Log.ERROR
                    : level.intValue() >= Level.WARNING.intValue() ? Log.WARN
                    : level.intValue() >= Level.INFO.intValue() ? Log.INFO
                    : level.intValue() >= Level.FINE.intValue() ? Log.DEBUG : Log.VERBOSE, tag, text);

    /** Writes the entry under tag to sink when its level reaches minLevel. */
    public static void dispatch(LogData logData, String tag, Level minLevel, Set tags, LogSink sink) {
        // Entries below minLevel are dropped before any text is built.
        if (logData.level.intValue() < minLevel.intValue()) {
            return;
        }
        StringBuilder text = new StringBuilder(logData.message);
        // Keys are appended in the set's iteration order, which a HashSet does not fix. Keys with
        // no value are skipped.
        for (Object key : tags) {
            Object value = logData.getMetadata().findValue(key);
            if (value != null) {
                text.append(" [").append(key).append('=').append(value).append(']');
            }
        }
        // Example: message started with key tag mapped to x is written as started [tag=x].
        sink.write(tag, logData.level, text.toString());
    }
}
