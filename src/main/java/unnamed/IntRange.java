/*
 * An arithmetic progression given by its two ends and its step.
 */
package unnamed;

/** The ints from first to last (inclusive) by step. */
public final class IntRange {
    public final int first;
    public final int last;
    public final int step;

    public IntRange(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }

    public boolean isEmpty() {
        // A positive step is empty when first is past last; any other step reverses the test. For
        // example, (5,1,1) is empty and (5,1,-1) is not.
        return step > 0 ? first > last : first < last;
    }

    @Override
    public String toString() {
        // The step is not printed.
        return first + ".." + last;
    }
}
