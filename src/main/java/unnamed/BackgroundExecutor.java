/*
 * One shared single-thread executor: jobs never overlap, so a slow job delays every later one.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs jobs on one background thread, in the order they are given. */
public final class BackgroundExecutor {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void runInBackground(Runnable job) {
        executor.execute(job);
    }
}
