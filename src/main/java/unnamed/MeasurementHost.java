/*
 * Bundles the Android context with the state store and the logger, and offers static checks that
 * throw IllegalStateException when a part passed to them is null.
 */
package unnamed;

import android.content.Context;

/** Holds the measurement parts; a part is null until created. */
public final class MeasurementHost {
    public final Context context;
    public final StateStore stateStore;
    public final Logger logger;

    public MeasurementHost(Context context, StateStore stateStore, Logger logger) {
        this.context = context;
        this.stateStore = stateStore;
        this.logger = logger;
    }

    /**
     * Callers pass the part they are about to use, so a missing part fails at once with a clear
     * message.
     */
    public static void requireInitialized(StateStore stateStore) {
        if (stateStore == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static void requireStarted(Logger logger) {
        if (logger == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
