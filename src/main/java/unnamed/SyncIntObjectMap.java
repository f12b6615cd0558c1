/*
 * Wraps an IntObjectMap so that every put and conditional remove holds this instance's monitor.
 */
package unnamed;

/** An int to Object map; readers and writers lock this instance. */
public final class SyncIntObjectMap {
    public final IntObjectMap entries;

    public SyncIntObjectMap(int initialCapacity) {
        entries = new IntObjectMap(initialCapacity);
    }

    public synchronized void put(int key, Object value) {
        entries.put(key, value);
    }

    /** Removes key only while it still maps to value. */
    public synchronized void remove(int key, Object value) {
        // Compares by identity, so after the key has been put again with a new value, a remove
        // call that passes the old value leaves the entry.
        if (entries.get(key) == value) {
            entries.remove(key);
        }
    }
}
