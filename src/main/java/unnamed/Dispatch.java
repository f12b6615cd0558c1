/*
 * Holds the one shared background executor, so tasks submitted to it never run at the same time.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Dispatch {
    /** Runs the background jobs one after another, in submission order. */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
