/*
 * Holds a queue of package names that wait for a trigger notification. Each MeasurementTask of
 * kind 2 posted on the scheduler's handler takes one name, sends the broadcast for it and calls
 * scheduleNext. The queue therefore drains one package per posted run.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;

/** Tells apps, one per run on the worker, that their trigger URIs are available. */
public final class MeasurementService {
    public final MeasurementHost app;
    public final TaskExecutor scheduler;
    /**
     * A raw deque of package name strings; MeasurementTask casts each polled element to String.
     */
    public final Deque pendingPackages = new ArrayDeque();
    public final Clock clock = new Clock();
    /**
     * The elapsed realtime at which the last notification was sent; MeasurementTask sets it.
     */
    public long lastTriggerTime;

    public MeasurementService(MeasurementHost app, TaskExecutor scheduler) {
        this.app = app;
        this.scheduler = scheduler;
    }

    public TaskExecutor getScheduler() {
        return scheduler;
    }

    public Clock getClock() {
        return clock;
    }

    public Logger getLogger() {
        return app.logger;
    }

    /** Posts the next run while packages are waiting. */
    public void scheduleNext() {
        if (!pendingPackages.isEmpty()) {
            scheduler.handler.post(new MeasurementTask(this, scheduler, 2));
        }
    }

    public static final class Clock {
    }
}
