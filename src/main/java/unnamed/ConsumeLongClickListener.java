/*
 * Swallows long clicks: returning true tells Android the long click was handled.
 */
package unnamed;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
