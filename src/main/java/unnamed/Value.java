/*
 * A script value whose one operation is its truth; DEFAULT_VALUE is a shared SpecialValue named
 * "undefined".
 */
package unnamed;

/** A script value. */
public interface Value {
    SpecialValue DEFAULT_VALUE = new SpecialValue("undefined");

    Boolean asBoolean();
}
