/*
 * Takes a destroyed activity's token out of WindowService's token map and removes the matching
 * task record.
 */
package unnamed;

import android.os.IBinder;

/** Mode 2: drops the task record of a destroyed activity token. */
public final class TaskRecordRemovalTask implements Runnable {
    public final IBinder binder;
    public final int mode;

    public TaskRecordRemovalTask(IBinder binder, int mode) {
        this.binder = binder;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The map entry is removed first, so a second run for the same binder finds null and skips
        // removeTaskRecord.
        TaskRecord taskRecord = (TaskRecord) WindowService.tokenMap.remove(binder);
        if (taskRecord != null) {
            WindowService.removeTaskRecord(taskRecord);
        }
    }
}
