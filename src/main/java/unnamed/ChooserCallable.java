/*
 * Callable that returns the selection's choice field as it is when call runs, not as it was at
 * creation.
 */
package unnamed;

import java.util.concurrent.Callable;

/** Gives the choice of the selection. */
public final class ChooserCallable implements Callable {
    public final ChooserDialog dialog;
    public final SelectionResult selection;

    public ChooserCallable(ChooserDialog dialog, SelectionResult selection) {
        this.dialog = dialog;
        this.selection = selection;
    }

    @Override
    public Object call() {
        return selection.choice;
    }
}
