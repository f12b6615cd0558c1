/*
 * Holds two values of any types, each set once.
 */
package unnamed;

/** An immutable pair. */
public final class KeyValue<A, B> {
    public final A first;
    public final B second;

    public KeyValue(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
