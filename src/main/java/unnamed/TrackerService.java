/*
 * Base of host parts that hold the host and a worker, and can check they run on the worker's
 * thread.
 */
package unnamed;

/** A part of the measurement host that runs on its worker. */
public class TrackerService {
    public final Object host;
    public final TaskExecutor worker;

    public TrackerService(Object host, TaskExecutor worker) {
        this.host = host;
        this.worker = worker;
    }

    public void checkOnThread() {
        // Delegates the check to the worker, which throws off its looper thread.
        worker.checkOnThread();
    }
}
