package unnamed;

import android.app.ActivityManager;

import com.google.common.base.Supplier;

/**
 * Holds reflective readers for two fields of the task info superclass, and a supplier of the app's
 * current configuration.
 */
public final class TaskFlags {
    // The superclass is TaskInfo from API 29; before that it is Object and the handles do nothing.
    public static final MemberReader configField = ReflectUtil.field(ActivityManager.RunningTaskInfo.class.getSuperclass(), "configuration");
    public static final MemberReader visibleField = ReflectUtil.field(ActivityManager.RunningTaskInfo.class.getSuperclass(), "isVisible");
    /** The host's current configuration. */
    public static final Supplier configSource = () -> AppEnvironment.appContext.getResources().getConfiguration();

    /**
     * Requires AppEnvironment.appContext to be set before the first call.
     */
    public static Object value() {
        return configSource.get();
    }
}
