/*
 * Records one required type with its kind and mode codes.
 */
package unnamed;

/** A type a component requires: kind 1 required, 2 a set; mode 0 injected directly. */
public final class DependencyRequirement {
    public final DependencyType type;
    public final int kind;
    public final int mode;

    public DependencyRequirement(DependencyType type, int kind, int mode) {
        this.type = type;
        this.kind = kind;
        this.mode = mode;
    }

    public static DependencyRequirement required(Class type) {
        // For String.class this prints as java.lang.String(kind 1, mode 0).
        return new DependencyRequirement(DependencyType.of(type), 1, 0);
    }

    @Override
    public String toString() {
        return type + "(kind " + kind + ", mode " + mode + ")";
    }
}
