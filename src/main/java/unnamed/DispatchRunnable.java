/*
 * Carries out one of several app steps, picked by mode, with two untyped arguments whose meaning
 * depends on the mode. The link import runs off the main thread and posts a mode 9 runnable to the
 * UI thread. Mode 9 falls to the default branch, which stores the nodes and shows the grid.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;

import com.velrivia.Entry;
import com.velrivia.ipc.MundoGlobalService;

import java.util.Collection;
import java.util.List;

/**
 * 7 imports the links a launch or new intent carries (background), 8 shows a screen, 9 adds
 * nodes, then shows the grid (main thread, so after the start-up), 10 starts or stops the VPN
 * service.
 */
public final class DispatchRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;

    public DispatchRunnable(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (mode) {
            case 7: {
                Intent intent = (Intent) first;
                // The intent's data URI is preferred, and the shared text extra is tried only when
                // there is none. With neither, nothing happens.
                String text = intent == null ? null : intent.getDataString();
                if (text == null && intent != null) text = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (text == null) return;
                List<OutboundEntry> nodes = SubscriptionFragment.parseNodes(text.trim(), true);
                // Nodes are posted only when at least one was parsed, and the view work then runs
                // on the main thread.
                if (!nodes.isEmpty()) ((Entry) second).runOnUiThread(new DispatchRunnable(9, nodes, second));
                break;
            }
            case 8: {
                Entry entry = (Entry) first;
                // commitAllowingStateLoss avoids an exception when the activity has already saved
                // its state, but the change is lost if that state is restored.
                entry.getFragmentManager().beginTransaction().replace(entry.getBinding().content.getId(), (Fragment) second).commitAllowingStateLoss();
                entry.updatePanelForFragment((Fragment) second);
                break;
            }
            case 10: {
                Intent intent = (Intent) first;
                MundoGlobalService service = (MundoGlobalService) second;
                try {
                    if (intent != null && Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                        service.startVpn();
                    } else {
                        service.stopVpn();
                    }
                } catch (Throwable e) {
                    // Any failure from either call ends with the VPN stopped.
                    service.stopVpn();
                }
                break;
            }
            default:
                // first must be the node collection and second the Entry. The nodes are added
                // before saving, so the saved list includes them.
                AppConfig.importedNodes.addAll((Collection<OutboundEntry>) first);
                SubscriptionFragment.saveNodes();
                ((Entry) second).showFragment(new AppListFragment());
                break;
        }
    }
}
