/*
 * Keeps process-wide start-up state: the next start-up task, a handler on the main looper, and
 * access to the saved preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/** Process start-up state. */
public final class AppState {
    public static final AppState INSTANCE = new AppState();

    /** Runs the one-time start-up, then replaces itself with a task that does nothing. */
    public static NullaryFunction nextTask = new ModeTask(2);

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The app's settings, the "mundo_connect" preferences. */
    public static SharedPreferences load() {
        // Needs appContext set; private mode keeps the file to this app's uid, and the platform
        // returns the same cached instance for a name.
        return AppEnvironment.appContext.getSharedPreferences("mundo_connect", Context.MODE_PRIVATE);
    }
}
