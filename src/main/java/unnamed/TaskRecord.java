/*
 * A Binder subclass, so each record can itself serve as an IBinder token passed between processes,
 * and it holds what is known about one launched activity.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Binder;
import android.os.IBinder;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Deque;

/** One activity of a virtual task; the binder identifies it across processes. */
public final class TaskRecord extends Binder {
    public final ActivityInfo info;
    /**
     * Weakly held, so this record does not keep the caller alive.
     */
    public final Reference caller;
    public final ClientRecord client;
    public final Intent intent;
    public final String affinity;
    /**
     * taskId, stack and token are filled in after construction, and they stay zero or null until
     * then.
     */
    public int taskId;
    public Deque stack;
    public IBinder token;

    public TaskRecord(ActivityInfo info, WeakReference caller, ClientRecord client, Intent intent, String affinity) {
        this.info = info;
        this.caller = caller;
        this.client = client;
        this.intent = intent;
        this.affinity = affinity;
    }
}
