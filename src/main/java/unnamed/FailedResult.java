/*
 * Pairs a failure's cause with a flag that says whether it was handled.
 */
package unnamed;

/** A completion with an exception. */
public final class FailedResult {
    public final Throwable cause;
    public final boolean handled;

    public FailedResult(Throwable cause, boolean handled) {
        this.cause = cause;
        this.handled = handled;
    }
}
