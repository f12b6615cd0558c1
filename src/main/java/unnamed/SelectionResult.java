/*
 * Holds the user's choice from a chooser, set once at construction.
 */
package unnamed;

/** What the user picked in a chooser. */
public final class SelectionResult {
    public final Object choice;

    public SelectionResult(Object choice) {
        this.choice = choice;
    }
}
