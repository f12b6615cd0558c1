/*
 * Restarts or launches an app's activity in the process registry. Kind 1 gathers the matching
 * client records under the registry lock and detaches them after releasing it. When an activity is
 * given, kind 1 then falls into kind 0, which ensures the process exists and starts a launcher
 * intent for the activity through the window service.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.util.ArrayList;

/** kind 0 starts a package's launch activity; kind 1 stops its processes, then restarts the given activity. */
public final class ForceStopTask implements Runnable {
    public final int kind;
    public final ActivityInfo info;
    public final String name;
    public final String user;

    /** Stops name's processes for user (only info's process when given) and starts info again. */
    public ForceStopTask(ActivityInfo info, String name, String user) {
        this(1, info, name, user);
    }

    public ForceStopTask(String name, ActivityInfo info, String user) {
        this(0, info, name, user);
    }

    private ForceStopTask(int kind, ActivityInfo info, String name, String user) {
        this.kind = kind;
        this.info = info;
        this.name = name;
        this.user = user;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                ArrayList stopped = new ArrayList();
                // Matches are only collected while the lock is held, so the scan is finished
                // before any record is detached.
                synchronized (ProcessRegistry.clients) {
                    IntObjectMap entries = ProcessRegistry.clients.entries;
                    for (int i = 0; i < entries.size; i++) {
                        ClientRecord client = (ClientRecord) entries.values[i];
                        // With info null, every process of the package for that user matches;
                        // otherwise only the activity's process matches.
                        if (client.packageName.equals(name) && client.user.equals(user) && (info == null || client.processName.equals(info.processName))) {
                            stopped.add(client);
                        }
                    }
                }
                for (Object client : stopped) {
                    ProcessRegistry.detach((ClientRecord) client, true);
                }
                // Without an activity there is nothing to relaunch; with one, control falls
                // through into case 0.
                if (info == null) {
                    break;
                }
            case 0:
                ClientRecord client = ProcessRegistry.ensureProcess(name, info.processName, user);
                Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(ClientUtils.toComponent(info)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // No activity starts when no process could be ensured or the window service gives
                // back no intent.
                Intent wrapped = client != null ? WindowService.resolveLaunchIntent(null, launch, client, false) : null;
                if (wrapped != null) {
                    AppEnvironment.appContext.startActivity(wrapped);
                }
                break;
        }
    }
}
