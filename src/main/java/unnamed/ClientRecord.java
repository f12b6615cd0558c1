/*
 * State of one stub process attached to the host. The identity fields are fixed at creation, while
 * the pid and app thread are set once the process attaches. The attached condition lets other
 * threads block until that is done.
 */
package unnamed;

import android.os.ConditionVariable;

/** One attached stub process. */
public final class ClientRecord {
    public final String packageName;
    public final String processName;
    public final String user;
    public final boolean installed;
    public final int id;
    public final int slot;
    public int pid;
    /**
     * A new ConditionVariable starts closed, so waiters block until it is opened.
     */
    public final ConditionVariable attached = new ConditionVariable();
    public AppThread appThread;

    public ClientRecord(String packageName, String processName, String user, boolean installed, int id, int slot) {
        this.packageName = packageName;
        this.processName = processName;
        this.user = user;
        this.installed = installed;
        this.id = id;
        this.slot = slot;
    }
}
