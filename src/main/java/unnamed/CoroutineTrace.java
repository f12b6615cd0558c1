/*
 * An exception whose message is the coroutine context's text and which carries no stack frames.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

/** Names the coroutine context an exception came from. */
public final class CoroutineTrace extends RuntimeException {
    public final CoroutineContext context;

    public CoroutineTrace(CoroutineContext context) {
        super(context.toString());
        this.context = context;
    }

    @Override
    public Throwable fillInStackTrace() {
        // This skips the stack walk and leaves an empty trace, so the exception is cheap to build.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
