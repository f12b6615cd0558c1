/*
 * A layout listener that reacts only when the height of the watched view changes.
 */
package unnamed;

import android.view.View;

import com.velrivia.Entry;

/** A new panel height moves the content padding and, while closed, the collapsed pose. */
public final class PanelLayoutListener implements View.OnLayoutChangeListener {
    public final Entry entry;

    public PanelLayoutListener(Entry entry) {
        this.entry = entry;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the height counts: a move from 100..400 to 150..450 keeps a height of 300 and
        // returns here.
        if (bottom - top == oldBottom - oldTop) return;
        entry.updatePaddingBottom(false);
        // The closed pose is set again only while the panel is closed, so an open panel is never
        // shut by a relayout.
        if (!entry.panelOpen) entry.setPanelOpen(false, false);
    }
}
