/*
 * Wraps a Class so it can be used as a map key for the class it names.
 */
package unnamed;

/** A type a component provides or requires. */
public final class DependencyType {
    public final Class type;

    private DependencyType(Class type) {
        this.type = type;
    }

    public static DependencyType of(Class type) {
        // Each call makes a new wrapper, so lookups depend on equals and hashCode, and both go by
        // the Class alone.
        return new DependencyType(type);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DependencyType && ((DependencyType) other).type.equals(type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        // getName gives the binary name, for example a.B$C for a nested class.
        return type.getName();
    }
}
