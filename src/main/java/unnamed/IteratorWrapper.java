/*
 * Numbers elements from 0 as they are taken.
 */
package unnamed;

import java.util.Iterator;

/** Iterates inner, pairing each element with its index. */
public final class IteratorWrapper implements Iterator<IndexedEntry> {
    public final Iterator inner;
    private int index;

    public IteratorWrapper(Iterator inner) {
        this.inner = inner;
    }

    @Override
    public boolean hasNext() {
        return inner.hasNext();
    }

    @Override
    public IndexedEntry next() {
        // The index grows only in next, so calls to hasNext never skip a number. remove keeps
        // Iterator's default, which throws UnsupportedOperationException.
        return new IndexedEntry(index++, inner.next());
    }
}
