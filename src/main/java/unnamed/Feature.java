/*
 * Names an API feature together with its version number, held as a long.
 */
package unnamed;

/** A feature of a service API and its version. */
public final class Feature {
    public final String name;
    public final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
