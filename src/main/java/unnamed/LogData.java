/*
 * Holds one log entry. Its metadata map is created with it and filled by key later, and site is
 * the only field that can change after construction.
 */
package unnamed;

import java.util.HashMap;
import java.util.logging.Level;

/** One log entry: level, message, metadata and the site it was logged from (null before postProcess). */
public final class LogData {
    public final Level level;
    public final String message;
    public final Metadata metadata = new Metadata();
    public LogSite site;

    public LogData(Level level, String message) {
        this.level = level;
        this.message = message;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /** Values attached to an entry by key. */
    public static final class Metadata extends HashMap<Object, Object> {
        public Object findValue(Object key) {
            // Returns null both for a missing key and for a key mapped to null.
            return get(key);
        }
    }
}
