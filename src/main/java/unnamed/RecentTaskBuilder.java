/*
 * Static setters that fill the public fields of RunningTaskInfo and RecentTaskInfo, plus two
 * service calls that need newer API levels. Callers build a task info by calling the init, setter
 * and defaults methods in turn. None of these methods checks the API level itself.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.VpnService;

/** API-level outlines: VPN and foreground-service settings, and task info fields; each caller checks the level first. */
public final class RecentTaskBuilder {
    public static void applyApi29Settings(VpnService.Builder builder) {
        // setMetered exists from API 29; false marks the VPN network as not metered.
        builder.setMetered(false);
    }

    /** The type is the one the manifest gives the VPN service. */
    public static void startForegroundTyped(Service service, int id, Notification notification) {
        // This three-argument startForeground exists from API 29, and the system-exempted type
        // exists from API 34.
        service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED);
    }

    public static void setRunningBaseActivity(ActivityManager.RunningTaskInfo info, ComponentName component) {
        info.baseActivity = component;
    }

    public static void setRunningTopActivity(ActivityManager.RunningTaskInfo info, ComponentName component) {
        info.topActivity = component;
    }

    public static void initRunningTask(ActivityManager.RunningTaskInfo info) {
        // A running task reports one running activity.
        info.numRunning = 1;
    }

    public static void setRunningTaskId(ActivityManager.RunningTaskInfo info, int taskId) {
        info.taskId = taskId;
    }

    public static void setRunningBaseIntent(ActivityManager.RunningTaskInfo info, Intent intent) {
        info.baseIntent = intent;
    }

    public static void fillRunningTaskDefaults(ActivityManager.RunningTaskInfo info) {
        info.isRunning = true;
    }

    public static void setRecentBaseIntent(ActivityManager.RecentTaskInfo info, Intent intent) {
        info.baseIntent = intent;
    }

    public static void initRecentTask(ActivityManager.RecentTaskInfo info) {
        // Each recent task reports one activity.
        info.numActivities = 1;
    }

    public static void setRecentBaseActivity(ActivityManager.RecentTaskInfo info, ComponentName component) {
        info.baseActivity = component;
    }

    public static void setRecentTopActivity(ActivityManager.RecentTaskInfo info, ComponentName component) {
        info.topActivity = component;
    }

    public static void fillRecentTaskDefaults(ActivityManager.RecentTaskInfo info) {
        // taskId copies persistentId, so this must be called after persistentId is filled in, or
        // taskId gets whatever persistentId holds at that moment.
        info.taskId = info.persistentId;
        info.isRunning = true;
    }
}
