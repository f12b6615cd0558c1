/*
 * Binary search over the used prefix of a sorted int array.
 */
package unnamed;

import java.util.Arrays;

public final class IntArrays {
    /** The index of key in keys[0..size), or ~insertionPoint when absent. */
    public static int binarySearch(int[] keys, int size, int key) {
        // keys[0..size) must be sorted. With keys 2 and 5 and key 3, the result is -2, which is
        // ~1.
        return Arrays.binarySearch(keys, 0, size, key);
    }
}
