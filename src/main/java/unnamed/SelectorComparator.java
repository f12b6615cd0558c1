/*
 * Compares two values by the keys a selector returns for them, placing null keys before all
 * others.
 */
package unnamed;

import java.util.Comparator;

/** Orders values by the Comparable key the selector gives them; null keys first. */
public final class SelectorComparator implements Comparator {
    public final UnaryFunction selector;

    public SelectorComparator(UnaryFunction selector) {
        this.selector = selector;
    }

    @Override
    public int compare(Object a, Object b) {
        // The selector runs on both values for every comparison, so a costly selector is paid
        // twice per call.
        Comparable first = (Comparable) selector.invoke(a);
        Comparable second = (Comparable) selector.invoke(b);
        // Identity covers two null keys, which compare equal.
        if (first == second) {
            return 0;
        }
        // For example, keys null and "b" give -1, while "a" and "b" fall through to compareTo and
        // give a negative number.
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareTo(second);
    }
}
