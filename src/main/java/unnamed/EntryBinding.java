/*
 * Looks up the entry layout's views once, right after inflation, and keeps them in fields.
 */
package unnamed;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrivia.mconnect.R;

/** The views of the entry layout: the root, the panel with its four buttons, and the screen container. */
public final class EntryBinding {
    public final RelativeLayout root;
    public final LinearLayout panel;
    public final LinearLayout navHome;
    public final LinearLayout navImport;
    public final LinearLayout navPolicy;
    public final LinearLayout navNodes;
    public final FrameLayout content;

    /**
     * findViewById returns null for an id the layout lacks, so a missing view shows up as a null
     * field, not as an error here.
     */
    private EntryBinding(RelativeLayout root) {
        this.root = root;
        panel = root.findViewById(R.id.panel);
        navHome = root.findViewById(R.id.nav_home);
        navImport = root.findViewById(R.id.nav_import);
        navPolicy = root.findViewById(R.id.nav_policy);
        navNodes = root.findViewById(R.id.nav_nodes);
        content = root.findViewById(R.id.content);
    }

    public static EntryBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent and is not attached, so the root's layout
        // parameters are not resolved until the caller attaches it. The root must be a
        // RelativeLayout, or the cast throws.
        return new EntryBinding((RelativeLayout) inflater.inflate(R.layout.entry, null, false));
    }
}
