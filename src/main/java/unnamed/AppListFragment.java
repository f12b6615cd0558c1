/*
 * Shows imported nodes in a grid. onCreateView inflates the layout with
 * AbilityBinding.inflateManageSub, fills the grid from a snapshot of AppConfig.importedNodes
 * through a NodeListAdapter, hooks the primary button to an ActionButtonListener and hides the
 * quaternary view.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;

public final class AppListFragment extends Fragment {

    public static final int DEFAULT = 0;

    public AppListFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            final Activity activity = getActivity();

            AbilityBinding currentBinding = AbilityBinding.inflateManageSub(inflater);

            GridView grid = (GridView) currentBinding.tertiaryView;

            // Copies AppConfig.importedNodes when the view is created, so later changes to it are not
            // shown.
            final ArrayList items = new ArrayList<>(AppConfig.importedNodes);

            final NodeListAdapter adapter = new NodeListAdapter(items, null, activity, 1);

            grid.setAdapter(adapter);

            Button posButton = (Button) currentBinding.primaryView;

            posButton.setOnClickListener(new ActionButtonListener(this, activity, 1));

            currentBinding.quaternaryView.setVisibility(View.GONE);

            return currentBinding.rootView;

        } catch (final Throwable ignored) {
        }
        // Reached only when a step above threw; the platform Fragment then returns null, so no
        // view is shown.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The int argument is ignored, so this builds the same fragment as the no-argument
     * constructor.
     */
    public AppListFragment(int i) {
    }
}
