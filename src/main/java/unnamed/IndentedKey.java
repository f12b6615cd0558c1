/*
 * Pairs a YAML key with the indent it sat at, both held as given.
 */
package unnamed;

/** A YAML key and the indent it was found at. */
public final class IndentedKey {
    public final int indent;
    public final String key;

    public IndentedKey(int indent, String key) {
        this.indent = indent;
        this.key = key;
    }
}
