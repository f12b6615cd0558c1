/*
 * apply ignores scope and arguments. Kinds 1 and 2 return the function itself, kind 3 returns a
 * fresh NumberValue of 0.0 on each call, and kind 0 or any other kind returns Value.DEFAULT_VALUE.
 */
package unnamed;

import java.util.List;

public final class ValueFunction extends Function {

    public final int kind;

    public ValueFunction(int kind, String name) {
        super(name);
        this.kind = kind;
    }

    // 按 kind 返回默认值、自身或数值 0
    @Override
    public final Value apply(Scope scope, List args) {
        int kind = this.kind;
        SpecialValue fallback = Value.DEFAULT_VALUE;
        switch (kind) {
            case 0:
                return fallback;
            case 1:
            case 2:
                return this;
            case 3:
                return new NumberValue(0.0);
            default:
                return fallback;
        }
    }
}
