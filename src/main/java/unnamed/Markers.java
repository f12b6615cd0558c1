/*
 * There is one constant, so every such result is the same object and compares equal by identity.
 */
package unnamed;

/** The value of tasks that return nothing. */
public enum Markers {
    VALUE
}
