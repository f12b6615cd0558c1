/*
 * A script scope that is its own evaluator and hands every expression back unchanged.
 */
package unnamed;

/** The scope a script function runs in; its evaluator takes values as they are. */
public final class Scope implements ValuePreprocessor {
    /**
     * Points at this scope, so evaluation through this field runs evaluate below.
     */
    public final Object evaluator = this;

    @Override
    public Value evaluate(Scope scope, Value expression) {
        return expression;
    }
}
