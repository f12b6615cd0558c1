/*
 * One click listener with two modes that share the fields first and second. Mode 0 toggles the
 * tunnel: when a session is running it asks MundoGlobalService to stop. Otherwise it gets VPN
 * consent if needed and reports the outcome to the StatusFragment under request code 10010. Mode 1
 * parses every imported node again on the background executor and posts the new list to the
 * activity's UI thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.view.View;

import com.velrivia.Entry;
import com.velrivia.ipc.MundoGlobalService;

import java.util.ArrayList;
import java.util.List;

/** 0 (activity, home): the connect button; 1 (grid, activity): measures the nodes' pings again. */
public final class ActionButtonListener implements View.OnClickListener, Runnable {
    public final Object first;
    public final Object second;
    public final int mode;

    public ActionButtonListener(Object first, Object second, int mode) {
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 1) {
            BackgroundExecutor.runInBackground(this);
            return;
        }
        Activity activity = (Activity) first;
        StatusFragment fragment = (StatusFragment) second;
        if (AppConfig.isSessionActive()) {
            // A service intent without the start action stops the VPN.
            activity.startService(new Intent(activity, MundoGlobalService.class));
            return;
        }
        // Consent is only asked in VPN mode, and prepare gives null once it is granted; then the
        // fragment is told directly as if the user accepted, so both paths meet in
        // onActivityResult.
        Intent consent = AppConfig.vpnMode ? VpnService.prepare(activity) : null;
        if (consent != null) {
            fragment.startActivityForResult(consent, 10010);
        } else {
            fragment.onActivityResult(10010, Activity.RESULT_OK, null);
        }
    }

    /** Measures each node in the background, then the grid shows the new pings. */
    @Override
    public void run() {
        List<OutboundEntry> measured = new ArrayList<>();
        for (OutboundEntry node : AppConfig.importedNodes) {
            OutboundEntry entry = SubscriptionFragment.parseLink(node.uri.toString(), true);
            // A link that no longer parses keeps its old entry, so the list keeps its length and
            // order.
            measured.add(entry != null ? entry : node);
        }
        Entry entry = (Entry) second;
        // The old entries are dropped here; the measured list goes to the UI thread through
        // DispatchRunnable mode 9.
        AppConfig.importedNodes.clear();
        entry.runOnUiThread(new DispatchRunnable(9, measured, entry));
    }
}
