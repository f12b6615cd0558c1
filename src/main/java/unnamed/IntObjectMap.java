/*
 * Keeps two parallel arrays sorted by key and finds each key by binary search.
 */
package unnamed;

import java.util.Arrays;

/** An int to Object map on sorted keys; removal compacts at once, so values[0..size) are all live. */
public final class IntObjectMap {
    public int[] keys;
    public Object[] values;
    public int size;

    public IntObjectMap(int capacity) {
        keys = new int[capacity];
        values = new Object[capacity];
    }

    public Object get(int key) {
        int index = IntArrays.binarySearch(keys, size, key);
        // An absent key and a key mapped to null both return null.
        return index >= 0 ? values[index] : null;
    }

    public void put(int key, Object value) {
        int index = IntArrays.binarySearch(keys, size, key);
        if (index >= 0) {
            values[index] = value;
            return;
        }
        // Turns the search result into the insertion point: with keys 2 and 5, adding 3 gives
        // index 1.
        index = ~index;
        // A full array grows to twice its size plus one, so a map made with capacity 0 grows to 1.
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2 + 1);
            values = Arrays.copyOf(values, size * 2 + 1);
        }
        // Shifts the tail right by one to open the slot, so keys 2,5 become 2,3,5.
        System.arraycopy(keys, index, keys, index + 1, size - index);
        System.arraycopy(values, index, values, index + 1, size - index);
        keys[index] = key;
        values[index] = value;
        size++;
    }

    public void remove(int key) {
        int index = IntArrays.binarySearch(keys, size, key);
        if (index >= 0) {
            // Decrementing first makes size - index the number of entries after the removed one.
            size--;
            System.arraycopy(keys, index + 1, keys, index, size - index);
            System.arraycopy(values, index + 1, values, index, size - index);
            // Clears the freed slot so the removed value is no longer referenced.
            values[size] = null;
        }
    }
}
