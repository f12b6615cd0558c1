package unnamed;

import android.app.BroadcastOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public final class TaskRunnable2 extends Task {
    public final int target;
    public final Object payload;

    public TaskRunnable2(Object obj, TaskExecutor executor, int i) {
        super(executor);
        this.target = i;
        this.payload = obj;
    }

    @Override
    public final void run() {
        int i = this.target;
        Object obj = this.payload;
        // The payload type must match target: 0 needs ActivityTracker, 1 needs UploadScheduler,
        // and any other value needs MeasurementService. A mismatch throws ClassCastException.
        switch (i) {
            case 0:
                ActivityTracker tracker = (ActivityTracker) obj;
                TrackerService trackerService = tracker.owner;
                trackerService.checkOnThread();
                MeasurementHost host = (MeasurementHost) trackerService.host;
                tracker.update(false, false, SystemClock.elapsedRealtime());
                StateStore store = host.stateStore;
                MeasurementHost.requireInitialized(store);
                store.setTimestamp(SystemClock.elapsedRealtime());
                return;
            case 1:
                UploadScheduler scheduler = (UploadScheduler) obj;
                scheduler.checkOnThread();
                Logger logger = ((MeasurementHost) scheduler.host).logger;
                MeasurementHost.requireStarted(logger);
                logger.debugLog.log("Starting upload from DelayedRunnable");
                scheduler.uploadTask.startUpload();
                return;
            default:
                MeasurementService service = (MeasurementService) obj;
                service.getScheduler().checkOnThread();
                // Only one queued package is handled per run. scheduleNext still runs when the
                // queue is empty.
                String str = (String) service.pendingPackages.pollFirst();
                if (str != null) {
                    service.getClock();
                    service.lastTriggerTime = SystemClock.elapsedRealtime();
                    service.getLogger().debugLog.logValue(str, "Sending trigger URI notification to app");
                    Intent intent = new Intent();
                    intent.setAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                    intent.setPackage(str);
                    Context context = service.app.context;
                    int i2 = Build.VERSION.SDK_INT;
                    // Before API 34 a plain broadcast is sent. From 34 on, a BroadcastOptions
                    // bundle goes with it.
                    if (i2 < 34) {
                        context.sendBroadcast(intent);
                    } else {
                        ApiHelper.sendBroadcast(context, intent, ApiHelper.configure(BroadcastOptions.makeBasic()).toBundle());
                    }
                }
                service.scheduleNext();
                return;
        }
    }
}
