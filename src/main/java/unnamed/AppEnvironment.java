/*
 * Takes the current application context and its package name once, when the class loads; with no
 * application yet, both start null and this class never refreshes them.
 */
package unnamed;

import android.app.ActivityThread;
import android.content.Context;

/** Process-wide state, taken from the running application when the class loads. */
public final class AppEnvironment {
    public static Context appContext = ActivityThread.currentApplication();
    public static String packageName = appContext == null ? null : appContext.getPackageName();
}
