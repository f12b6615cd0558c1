/*
 * Keeps client records of stub processes in three synchronized int-keyed maps: by client id, by
 * pid, and by user plus process name. ensureProcess finds or starts the client for a process and
 * waits for it to attach. detach removes a client from all three maps and drops its task records
 * from WindowService.
 */
package unnamed;

import android.os.Binder;

import java.util.ArrayList;
import java.util.Iterator;

/** The attached stub processes. */
public final class ProcessRegistry {
    public static final SyncIntObjectMap clients = new SyncIntObjectMap(8);
    /** Keyed by user.hashCode() + processName.hashCode(). */
    public static final SyncIntObjectMap clientsByProcess = new SyncIntObjectMap(8);
    public static final SyncIntObjectMap clientsByPid = new SyncIntObjectMap(8);
    /** The id of the client whose attach ensureProcess waits for; 0 when none. */
    public static volatile int pendingId;
    private static int lastId;

    /** The client hosting processName of packageName for user; a new one is started if none runs. */
    public static ClientRecord ensureProcess(String packageName, String processName, String user) {
        ClientRecord record;
        synchronized (clientsByProcess) {
            record = (ClientRecord) clientsByProcess.entries.get(user.hashCode() + processName.hashCode());
        }
        if (record == null) {
            int id;
            synchronized (clients) {
                // Ids count up from 1 and skip any id still in use; lastId only changes under the
                // clients lock.
                do {
                    id = ++lastId;
                } while (clients.entries.get(id) != null);
            }
            // This is set before attachApplication runs, and the same id is passed to that call.
            pendingId = id;
            // The stub processes share this process, so the new one attaches its app thread at once.
            WindowService.INSTANCE.attachApplication(new Binder(), packageName, processName, user, id);
            synchronized (clients) {
                // If no record is found, the attach did not register this id, and null is
                // returned.
                record = (ClientRecord) clients.entries.get(id);
            }
            if (record == null) {
                return null;
            }
        }
        // Waits up to 10000 ms for the attach; on a timeout null is returned, but the record stays
        // registered.
        return record.attached.block(10000) ? record : null;
    }

    /** Forgets a client and the task records of its activities, finishing those first if asked. */
    public static void detach(ClientRecord record, boolean finish) {
        clients.remove(record.id, record);
        clientsByPid.remove(record.pid, record);
        clientsByProcess.remove(record.user.hashCode() + record.processName.hashCode(), record);
        ArrayList dropped = new ArrayList();
        // Task records are matched to the client by identity. Each match is removed during the
        // walk, passed to removeTaskRecord and collected for finishing.
        Iterator iterator = WindowService.tokenMap.values().iterator();
        while (iterator.hasNext()) {
            TaskRecord taskRecord = (TaskRecord) iterator.next();
            if (taskRecord.client == record) {
                iterator.remove();
                WindowService.removeTaskRecord(taskRecord);
                dropped.add(taskRecord);
            }
        }
        // Finishing comes after all the bookkeeping, so by then the tasks are no longer in
        // tokenMap.
        if (finish) {
            WindowService.finishTasks(dropped);
        }
    }
}
