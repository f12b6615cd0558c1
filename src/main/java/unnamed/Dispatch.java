package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Dispatch {
    /** Runs jobs in parallel. */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
