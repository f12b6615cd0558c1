/*
 * Holds the pending future in an atomic reference, so threads can swap or clear it without a lock.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/** Holds the future of the task being loaded. */
public final class TaskLoader {
    public final AtomicReference futureRef = new AtomicReference();
}
