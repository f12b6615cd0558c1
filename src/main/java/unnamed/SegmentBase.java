/*
 * Forms a lock-free doubly linked chain: successors are attached by compare-and-set on next, and a
 * node unlinks itself by rewiring its neighbours.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/** A node of a linked chain: next is the following node, null at the tail, or STATE_CLOSED. */
public abstract class SegmentBase {
    final AtomicReference<Object> next = new AtomicReference<>();
    public volatile SegmentBase prev;

    public Object getNext() {
        return next.get();
    }

    /** Links a successor to the tail; false if another node or the closed mark got there first. */
    public boolean casNext(Segment successor) {
        // Succeeds only while next is still null, so when two threads append at once exactly one
        // wins.
        return next.compareAndSet(null, successor);
    }

    /** Unlinks this node; the tail stays until it has a successor. */
    public void remove() {
        Object successor = next.get();
        // A null next (the tail) or the closed mark leaves the node linked.
        if (successor instanceof SegmentBase) {
            SegmentBase before = prev;
            ((SegmentBase) successor).prev = before;
            if (before != null) {
                before.next.compareAndSet(this, successor);
            }
        }
    }
}
