/*
 * Runs one of the Entry activity's deferred steps, picked by mode.
 */
package unnamed;

import com.velrivia.Entry;

/** Entry's tasks: 0 padding after the first layout, 1 start-up then the home screen, 2 end of the opening animation. */
public final class EntryCallback implements Runnable {
    public final Entry entry;
    public final int mode;

    public EntryCallback(Entry entry, int mode) {
        this.entry = entry;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                entry.updatePaddingBottom(false);
                break;
            case 1:
                // nextTask returns before the home screen is built, so home appears only after the
                // start-up step.
                AppState.nextTask.call();
                entry.showFragment(new StatusFragment());
                break;
            // Any mode other than 0 and 1 resets the panel.
            default:
                entry.resetPanel();
                break;
        }
    }
}
