/*
 * A named script value that is applied to a scope and an argument list. Every function tests true.
 */
package unnamed;

import java.util.List;

/** A callable script value. */
public abstract class Function implements Value {
    public final String name;

    public Function(String name) {
        this.name = name;
    }

    public abstract Value apply(Scope scope, List args);

    @Override
    public Boolean asBoolean() {
        return Boolean.TRUE;
    }
}
