/*
 * Supplies an Executor on which callers can schedule work.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface ExecutorProvider {
    Executor getExecutor();
}
