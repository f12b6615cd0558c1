package unnamed;

/** A YAML key and the indent it was found at. */
public final class Indexed {
    public final int indent;
    public final String key;

    public Indexed(int indent, String key) {
        this.indent = indent;
        this.key = key;
    }
}
