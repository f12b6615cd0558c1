/*
 * A chain node with a fixed id and a removed flag that is volatile, so other threads see the
 * latest value without a lock.
 */
package unnamed;

/** A numbered node of a segment chain. */
public class Segment extends SegmentBase {
    public final long id;
    public volatile boolean removed;

    public Segment(long id, Segment prev) {
        this.id = id;
        this.prev = prev;
    }

    public boolean isRemoved() {
        return removed;
    }
}
