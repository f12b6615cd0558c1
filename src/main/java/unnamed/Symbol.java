/*
 * A named sentinel compared by identity; its text is its name in angle brackets, e.g. name "x"
 * prints "<x>".
 */
package unnamed;

/** A sentinel compared by identity; kind is the id of the merged class. */
public final class Symbol {
    public final int kind;
    public final String name;

    public Symbol(int kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    @Override
    public String toString() {
        return "<" + name + ">";
    }
}
