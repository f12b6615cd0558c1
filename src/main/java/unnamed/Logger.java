/*
 * Writes measurement messages to the Android log under the fixed tag "Measurement", through a
 * Channel that holds one priority.
 */
package unnamed;

import android.util.Log;

/** The measurement log. */
public final class Logger {
    public final Channel debugLog = new Channel(Log.DEBUG);

    public static final class Channel {
        public final int priority;

        public Channel(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            Log.println(priority, "Measurement", message);
        }

        /**
         * The value follows the message after a colon, as in "Sent: pkg".
         */
        public void logValue(Object value, String message) {
            log(message + ": " + value);
        }
    }
}
