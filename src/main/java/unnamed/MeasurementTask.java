/*
 * A Runnable whose kind picks one of three jobs. Kind 0 updates an activity tracker and stamps the
 * state store, kind 1 starts an upload, and any other kind sends one queued trigger notification.
 * Each branch first checks that it runs on its executor's thread, and the host checks throw when a
 * part it needs is missing.
 */
package unnamed;

import android.app.BroadcastOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public final class MeasurementTask extends Task {
    /**
     * Picks the branch of run and so decides the type that payload must have.
     */
    public final int kind;
    public final Object payload;

    public MeasurementTask(Object payload, TaskExecutor executor, int kind) {
        super(executor);
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object obj = this.payload;
        // The payload type must match kind: 0 needs ActivityTracker, 1 needs UploadScheduler,
        // and any other value needs MeasurementService. A mismatch throws ClassCastException.
        switch (kind) {
            case 0:
                ActivityTracker tracker = (ActivityTracker) obj;
                TrackerService trackerService = tracker.owner;
                // This must run on the tracker service's thread before the tracker or the store is
                // touched.
                trackerService.checkOnThread();
                MeasurementHost host = (MeasurementHost) trackerService.host;
                // The tracker is updated with both flags false before the store is checked, so a
                // missing store throws only after the tracker has already changed.
                tracker.update(false, false, SystemClock.elapsedRealtime());
                StateStore store = host.stateStore;
                MeasurementHost.requireInitialized(store);
                store.setTimestamp(SystemClock.elapsedRealtime());
                return;
            case 1:
                UploadScheduler scheduler = (UploadScheduler) obj;
                scheduler.checkOnThread();
                Logger logger = ((MeasurementHost) scheduler.host).logger;
                // If the logger is missing, this throws IllegalStateException before anything is
                // logged or uploaded.
                MeasurementHost.requireStarted(logger);
                logger.debugLog.log("Starting upload from DelayedRunnable");
                scheduler.uploadTask.startUpload();
                return;
            default:
                MeasurementService service = (MeasurementService) obj;
                service.getScheduler().checkOnThread();
                // Only one queued package is handled per run. scheduleNext still runs when the
                // queue is empty.
                String packageName = (String) service.pendingPackages.pollFirst();
                if (packageName != null) {
                    service.getClock();
                    service.lastTriggerTime = SystemClock.elapsedRealtime();
                    service.getLogger().debugLog.logValue(packageName, "Sending trigger URI notification to app");
                    Intent intent = new Intent();
                    intent.setAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                    intent.setPackage(packageName);
                    Context context = service.app.context;
                    // Before API 34 a plain broadcast is sent. From 34 on, a BroadcastOptions
                    // bundle goes with it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        context.sendBroadcast(intent);
                    } else {
                        // BroadcastOptions became public API at level 34, which is why only this
                        // branch uses it; the options bundle is the basic options after
                        // ApiHelper.configure.
                        ApiHelper.sendBroadcast(context, intent, ApiHelper.configure(BroadcastOptions.makeBasic()).toBundle());
                    }
                }
                // If more names are waiting, this posts a new kind 2 task, so the next package is
                // handled in a later run instead of this one.
                service.scheduleNext();
                return;
        }
    }
}
