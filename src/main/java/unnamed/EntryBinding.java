package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import com.velrivia.mconnect.R;

/** The views of the entry layout: j root, k panel, l/o/m/n its buttons, p the screen container. */
public final class EntryBinding {
    public final View j;
    public final View k;
    public final View l;
    public final View m;
    public final View n;
    public final View o;
    public final View p;

    private EntryBinding(View root) {
        j = root;
        k = root.findViewById(R.id.panel);
        l = root.findViewById(R.id.nav_home);
        m = root.findViewById(R.id.nav_import);
        n = root.findViewById(R.id.nav_policy);
        o = root.findViewById(R.id.nav_nodes);
        p = root.findViewById(R.id.content);
    }

    public static EntryBinding g(LayoutInflater inflater) {
        return new EntryBinding(inflater.inflate(R.layout.entry, null, false));
    }
}
