/*
 * Shows the screen for a panel button, chosen by mode.
 */
package unnamed;

import android.view.View;

import com.velrivia.Entry;

/** The panel buttons: 0 home, 1 node grid, 2 import, 3 per-app policy. */
public final class EntryClickListener implements View.OnClickListener {
    public final Entry entry;
    public final int mode;

    public EntryClickListener(Entry entry, int mode) {
        this.entry = entry;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            // Each click builds a new fragment, so a screen opened here never keeps state from an
            // earlier visit.
            case 0:
                entry.showFragment(new StatusFragment());
                break;
            case 1:
                entry.showFragment(new AppListFragment());
                break;
            case 2:
                entry.showFragment(new SubscriptionFragment());
                break;
            // Modes other than 0, 1 and 2 all show the policy screen.
            default:
                entry.showFragment(new PolicyFragment());
                break;
        }
    }
}
