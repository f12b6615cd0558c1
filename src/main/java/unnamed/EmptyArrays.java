/*
 * Holds one shared zero-length Class array, so callers need not allocate one.
 */
package unnamed;

public final class EmptyArrays {
    public static final Class[] NO_PARAMS = new Class[0];
}
