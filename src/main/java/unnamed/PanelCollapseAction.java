/*
 * The offset is taken when the action is created, so shrinkPanel receives that value even if the
 * panel changes before run is called.
 */
package unnamed;

import com.velrivia.Entry;

/** End of the closing animation: the panel keeps the collapsed pose. */
public final class PanelCollapseAction implements Runnable {
    public final Entry entry;
    public final float offset;

    public PanelCollapseAction(Entry entry, float offset) {
        this.entry = entry;
        this.offset = offset;
    }

    @Override
    public void run() {
        entry.shrinkPanel(offset);
    }
}
