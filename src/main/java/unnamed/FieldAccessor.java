/*
 * Subclasses read and write one property on the receiver passed to each call. owner, name and
 * signature only identify that property.
 */
package unnamed;

/** A readable and writable property of owner, named with its JVM getter signature. */
public abstract class FieldAccessor {
    public final Class owner;
    public final String name;
    public final String signature;

    public FieldAccessor(Class owner, String name, String signature) {
        this.owner = owner;
        this.name = name;
        this.signature = signature;
    }

    /**
     * receiver is the instance whose property is read.
     */
    public abstract Object getValue(Object receiver);

    public abstract void setValue(Object receiver, Object value);
}
