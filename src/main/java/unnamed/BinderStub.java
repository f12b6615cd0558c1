/*
 * Local binder base of the window service. asBinder returns the object itself, so a caller in the
 * same process talks to it directly. Subclasses implement the calls stub processes make: resolving
 * intents, task queries, launching and attaching processes, reparenting activities and stopping
 * packages.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

/** The calls of the window service, as its stub processes make them. */
public abstract class BinderStub extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }

    public abstract Intent resolveIntent(IBinder taskToken, Intent intent, int clientId, boolean useActivityOptions);

    public abstract List getRecentTasks(int clientId, long encodedParams);

    public abstract ComponentName getTopComponent(IBinder token);

    public abstract boolean launchProcess(String name, String user);

    public abstract boolean clearTaskAbove(IBinder token);

    public abstract void forceStopPackage(String packageName);

    public abstract void handleBinderDied(IBinder binder);

    /**
     * The app-thread binder is the stub process's own, which AppThreadProxy can wrap.
     */
    public abstract void attachApplication(IBinder appThread, String packageName, String processName, String user, int clientId);

    public abstract String getPackageForToken(IBinder token);

    public abstract List getRunningTasks(long encodedParams);

    public abstract void reparentActivity(IBinder activityToken, IBinder taskRecord);

    public abstract Intent resolveIntentForUser(long encodedParams, Intent intent);

    public abstract void dispatchIntent(Intent intent, String preferredPackage);

    public abstract Intent[] resolveIntents(IBinder taskToken, Intent[] intents, int clientId);
}
