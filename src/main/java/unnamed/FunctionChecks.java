/*
 * Checks a function's arity before it is cast.
 */
package unnamed;

public final class FunctionChecks {
    /** Throws ClassCastException unless function takes arity arguments. */
    public static void checkArity(int arity, Object function) {
        // Only null, or a BinaryFunction with arity 2, passes. For example, checkArity(1, f)
        // throws for any non-null f.
        if (function != null && !(arity == 2 && function instanceof BinaryFunction)) {
            throw new ClassCastException(function.getClass().getName() + " cannot be cast to a function of arity " + arity);
        }
    }
}
