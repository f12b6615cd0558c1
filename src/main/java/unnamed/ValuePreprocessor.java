/*
 * Turns an argument expression into its value within a scope.
 */
package unnamed;

/** Evaluates an argument expression to its value. */
public interface ValuePreprocessor {
    Value evaluate(Scope scope, Value expression);
}
