/*
 * Receives the tag, level and finished text of each entry.
 */
package unnamed;

import java.util.logging.Level;

/** Where formatted log entries go. */
public interface LogSink {
    void write(String tag, Level level, String text);
}
