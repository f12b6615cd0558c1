/*
 * Links an activity token to its task record and appends the record to its host task's deque in
 * WindowService.taskStacks, creating the deque on first use.
 */
package unnamed;

import android.os.IBinder;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/** Mode 0: an activity of a stub process took up its task record; put it on the top of its host task. */
public final class BinderRegistrationTask implements Runnable {
    public final IBinder taskRecord;
    public final IBinder activityToken;
    public final int mode;

    public BinderRegistrationTask(IBinder taskRecord, IBinder activityToken, int mode) {
        this.taskRecord = taskRecord;
        this.activityToken = activityToken;
        this.mode = mode;
    }

    @Override
    public void run() {
        TaskRecord record = (TaskRecord) taskRecord;
        Integer taskId = (Integer) WindowService.taskIdLookup.invoke(activityToken);
        // When taskIdLookup gives no id, nothing is registered and the record stays unlinked.
        if (taskId == null) {
            return;
        }
        record.token = activityToken;
        record.taskId = taskId;
        WindowService.tokenMap.put(activityToken, record);
        SyncIntObjectMap stacks = WindowService.taskStacks;
        Deque stack;
        // The get-or-create runs under the map's lock, so two activities of one new task share one
        // deque; the append happens outside the lock because the deque is concurrent.
        synchronized (stacks) {
            stack = (Deque) stacks.entries.get(taskId);
            if (stack == null) {
                stack = new ConcurrentLinkedDeque();
                stacks.put(taskId, stack);
            }
        }
        stack.addLast(record);
        // The record keeps a reference to the deque it sits in.
        record.stack = stack;
    }
}
