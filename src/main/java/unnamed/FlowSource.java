/*
 * Emits the stored values to one collector in array order.
 */
package unnamed;

/** A source that hands its values to a collector in order. */
public class FlowSource {
    public final Object[] values;

    public FlowSource(Object... values) {
        this.values = values;
    }

    public void collect(ResultCollector collector) {
        for (Object value : values) {
            // If emit throws, for example to abort, the remaining values are not emitted.
            collector.emit(value);
        }
    }
}
