/*
 * A form screen that shows and edits the policy string saved under the reverseblacklist key, and
 * returns to the status screen on save.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.velrivia.Entry;
import com.velrivia.mconnect.R;

/** The per-app policy: the packages the VPN service leaves out, or with a leading '!' the only ones it takes. */
public final class PolicyFragment extends Fragment implements View.OnClickListener {
    public EditText field;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.form, container, false);
        field = root.findViewById(R.id.field);
        field.setHint(R.string.policy_hint);
        // If the key is absent, the field starts empty.
        field.setText(AppState.load().getString("reverseblacklist", ""));
        Button button = root.findViewById(R.id.action);
        button.setText(R.string.save);
        button.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View view) {
        // Whitespace around the text is trimmed. apply writes to disk in the background, so the
        // status screen can open before the value reaches disk, although readers already see it in
        // memory.
        AppState.load().edit().putString("reverseblacklist", field.getText().toString().trim()).apply();
        ((Entry) getActivity()).showFragment(new StatusFragment());
    }
}
