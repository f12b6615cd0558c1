/*
 * Keeps one emitted value in a ValueRef it shares with the caller, and stops the flow by throwing.
 */
package unnamed;

/** Collector of kind 2: keeps the first value in ref and ends the collection. */
public final class ResultCollector {
    public final int kind;
    public final ValueRef ref;

    public ResultCollector(int kind, ValueRef ref) {
        this.kind = kind;
        this.ref = ref;
    }

    public void emit(Object value) {
        // The value is stored before the throw, so ref already holds it when the
        // FlowAbortedException, which carries this collector, is caught.
        ref.value = value;
        throw new FlowAbortedException(this);
    }
}
