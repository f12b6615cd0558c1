/*
 * A function of one value to one value, such as the key selector of SelectorComparator.
 */
package unnamed;

/** A one-argument function. */
public interface UnaryFunction {
    Object invoke(Object value);
}
