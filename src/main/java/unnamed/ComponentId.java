/*
 * Pairs a library name with its version string, both held as given.
 */
package unnamed;

/** Names a component (library name and version). */
public final class ComponentId {
    public final String name;
    public final String version;

    public ComponentId(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
