/*
 * Thrown to stop a collection early. As a CancellationException, it is handled as cancellation.
 */
package unnamed;

import java.util.concurrent.CancellationException;

/** Ends a collection early; owner is the collector that ended it. */
public final class FlowAbortedException extends CancellationException {
    public final Object owner;

    /**
     * owner lets the code that catches it tell its own abort from another collector's.
     */
    public FlowAbortedException(Object owner) {
        super("Flow was aborted, no more elements needed");
        this.owner = owner;
    }
}
