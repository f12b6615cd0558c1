/*
 * A Runnable that keeps the TaskExecutor it was created for.
 */
package unnamed;

/** A runnable that belongs to a worker. */
public abstract class Task implements Runnable {
    public final TaskExecutor executor;

    public Task(TaskExecutor executor) {
        this.executor = executor;
    }
}
