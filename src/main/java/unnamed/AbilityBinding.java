/*
 * Inflates one of two layouts without a parent and looks up to four child views by id, exposing
 * them as fields named by role; each factory fixes which id fills which role.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import com.velrivia.mconnect.R;

/** The views of a screen layout, by role. */
public final class AbilityBinding {
    public final View rootView;
    public final View primaryView;
    public final View secondaryView;
    public final View tertiaryView;
    public final View quaternaryView;

    /**
     * A role given View.NO_ID stays null, because findViewById returns null for that id:
     * secondaryView for manage_sub, tertiaryView for home_ability.
     */
    private AbilityBinding(View root, int primary, int secondary, int tertiary, int quaternary) {
        rootView = root;
        primaryView = root.findViewById(primary);
        secondaryView = root.findViewById(secondary);
        tertiaryView = root.findViewById(tertiary);
        quaternaryView = root.findViewById(quaternary);
    }

    public static AbilityBinding inflateHomeAbility(LayoutInflater inflater) {
        return new AbilityBinding(inflater.inflate(R.layout.home_ability, null, false), R.id.flip, R.id.lb_info, View.NO_ID, R.id.lb_time);
    }

    public static AbilityBinding inflateManageSub(LayoutInflater inflater) {
        return new AbilityBinding(inflater.inflate(R.layout.manage_sub, null, false), R.id.posButton, View.NO_ID, R.id.grid, R.id.progress);
    }
}
