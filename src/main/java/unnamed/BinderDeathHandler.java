/*
 * Death callback for a stub process's binder: when that process dies, its ClientRecord is detached
 * through ProcessRegistry.detach with false.
 */
package unnamed;

import android.os.IBinder;

/** Mode 0: a stub process died; forget its client and its activities. */
public final class BinderDeathHandler implements IBinder.DeathRecipient {
    public final IBinder binder;
    public final ClientRecord record;
    public final int mode;

    public BinderDeathHandler(IBinder binder, ClientRecord record, int mode) {
        this.binder = binder;
        this.record = record;
        this.mode = mode;
    }

    @Override
    public void binderDied() {
        ProcessRegistry.detach(record, false);
    }
}
