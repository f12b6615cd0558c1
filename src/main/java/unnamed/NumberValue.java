/*
 * Wraps a double as a Value that is true when the number is nonzero and not NaN, and that prints
 * in Double's decimal form.
 */
package unnamed;

public final class NumberValue implements Value {
    public final double value;

    public NumberValue(double value) {
        this.value = value;
    }

    @Override
    public Boolean asBoolean() {
        return value != 0.0 && !Double.isNaN(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
