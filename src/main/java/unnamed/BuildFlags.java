/*
 * API-level checks done once at class load, so callers test a boolean instead of SDK_INT; several
 * share a level, such as 29 for task details and task configuration.
 */
package unnamed;

import android.os.Build;

public final class BuildFlags {
    /**
     * Storage volume calls, API 24 and up.
     */
    public static final boolean supportsStorageVolumes = Build.VERSION.SDK_INT >= 24;
    /** ActivityClient and TaskInfo.isVisible. */
    public static final boolean taskVisibilitySupported = Build.VERSION.SDK_INT >= 31;
    /** ActivityTaskManager and TaskInfo. */
    public static final boolean taskDetailsSupported = Build.VERSION.SDK_INT >= 29;
    /** finishActivity with an int finishTask. */
    public static final boolean finishTaskIntSupported = Build.VERSION.SDK_INT >= 24;
    /** TaskInfo.configuration. */
    public static final boolean taskConfigSupported = Build.VERSION.SDK_INT >= 29;
    /** RecentTaskInfo.baseActivity and topActivity. */
    public static final boolean taskComponentsSupported = Build.VERSION.SDK_INT >= 23;
}
