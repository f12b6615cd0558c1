/*
 * An implementation returns any Object, and callers cast the result as they need.
 */
package unnamed;

/** A function without arguments. */
public interface NullaryFunction {
    Object call();
}
