/*
 * A click listener that holds two objects and a mode. A click treats second as the Entry activity
 * and shows a new AppListFragment, whatever first and mode hold.
 */
package unnamed;

import android.view.View;

import com.velrivia.Entry;

/** 1: the home screen's node label opens the node grid. */
public final class NodeLabelListener implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final int mode;

    public NodeLabelListener(Object first, Object second, int mode) {
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        ((Entry) second).showFragment(new AppListFragment());
    }
}
