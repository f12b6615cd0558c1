/*
 * A named script constant whose truth is always false and whose text is its name, e.g.
 * "undefined".
 */
package unnamed;

/** A named constant such as undefined; false as a condition. */
public final class SpecialValue implements Value {
    public final String name;

    public SpecialValue(String name) {
        this.name = name;
    }

    @Override
    public Boolean asBoolean() {
        return Boolean.FALSE;
    }

    @Override
    public String toString() {
        return name;
    }
}
