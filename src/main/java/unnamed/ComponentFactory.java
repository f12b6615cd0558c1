/*
 * Holds either a ready value or a logger and name to build from, and kind tells which one applies.
 */
package unnamed;

/** How a component's value is made: kind 0 is the given value, 1 is built from the Context under name. */
public final class ComponentFactory {
    public final int kind;
    public final Object value;
    public final ErrorLogger logger;
    public final String name;

    /**
     * A factory with only a value; logger and name stay null.
     */
    public ComponentFactory(int kind, Object value) {
        this(kind, value, null, null);
    }

    /**
     * A factory with a logger and a name; value stays null, and kind is kept as passed, not
     * checked.
     */
    public ComponentFactory(int kind, ErrorLogger logger, String name) {
        this(kind, null, logger, name);
    }

    private ComponentFactory(int kind, Object value, ErrorLogger logger, String name) {
        this.kind = kind;
        this.value = value;
        this.logger = logger;
        this.name = name;
    }
}
