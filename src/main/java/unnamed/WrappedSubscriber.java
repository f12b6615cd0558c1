/*
 * Holds a result that can be set only once, through a compare-and-set from the LogTags.UNSET
 * marker.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/** Completes once with a result; the state is LogTags.UNSET until then. */
public class WrappedSubscriber {
    public final AtomicReference<Object> state = new AtomicReference<>(LogTags.UNSET);

    /** Returns the final state; a second completion throws. */
    public Object tryComplete(Object result) {
        // The CAS lets exactly one of several racing completions win; every other caller throws.
        if (!state.compareAndSet(LogTags.UNSET, result)) {
            throw new IllegalStateException("Job is already complete");
        }
        return result;
    }
}
