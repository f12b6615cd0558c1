/*
 * Holds the settings of a buffered read of a source channel: the capacity and overflow mode set
 * how values queue, and the coroutine context is where it runs.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

/** A channel read through a buffer of the given capacity and overflow mode. */
public final class BufferedChannel implements Channel {
    public final ChannelBase source;
    public final CoroutineContext context;
    public final int capacity;
    public final BufferMode mode;

    public BufferedChannel(ChannelBase source, CoroutineContext context, int capacity, BufferMode mode) {
        this.source = source;
        this.context = context;
        this.capacity = capacity;
        this.mode = mode;
    }
}
