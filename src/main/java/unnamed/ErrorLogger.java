/*
 * Sends messages to the Android log under one tag. The exception methods build an exception only
 * to attach its stack trace to the log line. It is never thrown, so callers continue after the
 * call.
 */
package unnamed;

import android.util.Log;

/** Reports errors to the log and returns; nothing here throws. */
public final class ErrorLogger {
    static final String TAG = "mconnect";

    public static void log(String message) {
        Log.e(TAG, message);
    }

    public static void log(Object value, String prefix) {
        // The prefix comes first, so log(42, "count=") writes count=42.
        Log.e(TAG, prefix + value);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void illegalArgument(String message) {
        Log.e(TAG, message, new IllegalArgumentException(message));
    }

    public static void illegalState(String message) {
        Log.e(TAG, message, new IllegalStateException(message));
    }

    public static void nullPointer(String message) {
        Log.e(TAG, message, new NullPointerException(message));
    }
}
