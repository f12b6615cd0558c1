/*
 * A hash key that tells the single provider of a type apart from its set of providers.
 */
package unnamed;

/** Providers of a type, as the single provider or as a set. */
public final class DependencyKey {
    public final DependencyType type;
    public final boolean set;

    public DependencyKey(DependencyType type, boolean set) {
        this.type = type;
        this.set = set;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both type and set match, so one type's single key and set key differ.
        return other instanceof DependencyKey && ((DependencyKey) other).type.equals(type) && ((DependencyKey) other).set == set;
    }

    @Override
    public int hashCode() {
        // Example: a type hashing to 7 gives 217 as a single key and 218 as a set key.
        return type.hashCode() * 31 + (set ? 1 : 0);
    }
}
