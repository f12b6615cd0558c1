/*
 * Redraws the home screen whenever a session change is reported to it.
 */
package unnamed;

import android.app.Activity;

import com.velrivia.Entry;

/** 0: home's session listener; a new session state shows home again, drawn for that state. */
public final class HomeSessionListener implements UnaryFunction {
    public final int mode;
    public final Object fragment;
    public final Object binding;

    public HomeSessionListener(int mode, Object fragment, Object binding) {
        this.mode = mode;
        this.fragment = fragment;
        this.binding = binding;
    }

    @Override
    public Object invoke(Object active) {
        // getActivity is null once the fragment is detached, and the instanceof check then skips
        // the redraw.
        Activity activity = ((StatusFragment) fragment).getActivity();
        // A new StatusFragment replaces this one, so the screen is rebuilt from the current state;
        // the argument is not read.
        if (activity instanceof Entry) ((Entry) activity).showFragment(new StatusFragment());
        return Markers.VALUE;
    }
}
