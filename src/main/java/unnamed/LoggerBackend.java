/*
 * Base for log sinks: each subclass decides which levels pass isLoggable and how an entry is
 * written with its source.
 */
package unnamed;

import java.util.logging.Level;

/** Receives the log entries of the logger with the given name. */
public abstract class LoggerBackend {
    public final String name;

    public LoggerBackend(String name) {
        this.name = name;
    }

    public abstract boolean isLoggable(Level level);

    public abstract void logWithSource(LogData logData);
}
