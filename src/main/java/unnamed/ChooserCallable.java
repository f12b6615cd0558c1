package unnamed;

import java.util.concurrent.Callable;

/** Records the selection on the dialog and gives its choice. */
public final class ChooserCallable implements Callable {
    public final ChooserDialog dialog;
    public final SelectionResult selection;

    public ChooserCallable(ChooserDialog dialog, SelectionResult selection) {
        this.dialog = dialog;
        this.selection = selection;
    }

    @Override
    public Object call() {
        dialog.selection = selection;
        return selection.choice;
    }
}
