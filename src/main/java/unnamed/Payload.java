/*
 * An immutable holder of one data object, set at construction.
 */
package unnamed;

/** What a Callback receives. */
public final class Payload {
    public final Object data;

    public Payload(Object data) {
        this.data = data;
    }
}
