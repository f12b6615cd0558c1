/*
 * Registered handlers live in a copy-on-write list, so walking it while handlers are added never
 * throws ConcurrentModificationException.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A handler that sees each uncaught coroutine exception before the thread's handler. */
public abstract class ExceptionHandlers {
    public static final List<ExceptionHandlers> handlers = new CopyOnWriteArrayList<>();

    public abstract void handleException(Throwable throwable);
}
