/*
 * Stores only the indexes that were set, sorted in a TreeMap, so gaps cost nothing.
 */
package unnamed;

import java.util.Iterator;
import java.util.TreeMap;

/** A sparse script array; missing indexes are holes that read as DEFAULT_VALUE. */
public final class ValueArray implements Value {
    private final TreeMap<Integer, Value> values = new TreeMap<>();

    public int size() {
        // The length is the highest index plus one; e.g. values at 0 and 5 give 6, and no values
        // give 0.
        return values.isEmpty() ? 0 : values.lastKey() + 1;
    }

    public boolean hasValueAt(int index) {
        // Tells a hole from a stored value, since both read through getValue.
        return values.containsKey(index);
    }

    public Value getValue(int index) {
        Value value = values.get(index);
        // e.g. with values at 0 and 5, getValue(3) gives DEFAULT_VALUE.
        return value == null ? DEFAULT_VALUE : value;
    }

    public void setValue(int index, Value value) {
        values.put(index, value);
    }

    /** The indexes holding values, ascending. */
    public Iterator indexIterator() {
        return values.keySet().iterator();
    }

    @Override
    public Boolean asBoolean() {
        // An array is true even when empty.
        return Boolean.TRUE;
    }
}
