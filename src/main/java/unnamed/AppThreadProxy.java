/*
 * Wraps a remote app-thread binder so it can be held as an AppThread; asBinder returns the binder
 * it was given.
 */
package unnamed;

import android.os.IBinder;

/** The app thread of a stub process in another process, reached through its binder. */
public final class AppThreadProxy implements AppThread {
    public final IBinder remote;

    public AppThreadProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
