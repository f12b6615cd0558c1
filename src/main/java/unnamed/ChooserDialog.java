/*
 * Holds the ExecutorProvider that supplies the executor for this chooser's selections.
 */
package unnamed;

/** A chooser; its provider gives the executor its selections are handled on. */
public final class ChooserDialog {
    public final ExecutorProvider provider;

    public ChooserDialog(ExecutorProvider provider) {
        this.provider = provider;
    }
}
