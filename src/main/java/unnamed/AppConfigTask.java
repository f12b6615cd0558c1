/*
 * Runs one start-up or notification step picked by mode, writing the shared AppConfig fields from
 * the saved preferences. Modes 0 and 1 both push the current session state to every listener. Mode
 * 9 copies the saved flags and DNS strings, 10 builds the host map, and 11 and 5 pick up files in
 * the files directory. Any other mode, 6 included, imports the saved node links. Preferences are
 * opened for every mode, even those that don't read them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Background jobs: 0 and 1 tell the listeners that a session started or stopped; 9, 10, 11, 5
 * and 6 are the start-up: settings, host map, geo data, script, saved nodes.
 */
public final class AppConfigTask implements Runnable {
    public final int mode;

    public AppConfigTask(int mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        Context context = AppEnvironment.appContext;
        SharedPreferences prefs = AppState.load();
        switch (mode) {
            case 0:
            case 1:
                // Both modes read the live state rather than assume start or stop, so a late run
                // still reports what is true now.
                boolean active = AppConfig.isSessionActive();
                for (UnaryFunction listener : AppConfig.sessionListeners.values()) {
                    listener.invoke(active);
                }
                break;
            case 9:
                AppConfig.vpnMode = prefs.getBoolean("vpn_mode", true);
                AppConfig.ipv6 = prefs.getBoolean("ipv6", false);
                AppConfig.customDns = prefs.getBoolean("custom_dns", true);
                AppConfig.liteMode = prefs.getBoolean("lite_mode", false);
                AppConfig.echDomain = prefs.getString("ech_domain", "");
                // The current value is the default, so a missing key keeps the built-in DoH
                // server.
                AppConfig.primaryDns = prefs.getString("primary_dns", AppConfig.primaryDns);
                AppConfig.secondaryDns = prefs.getString("secondary_dns", AppConfig.secondaryDns);
                break;
            // Written before the other cases, this still runs only for modes that no case names,
            // since Java matches cases regardless of order.
            default: {
                String selected = prefs.getString("selected", "");
                // An empty saved list splits into one empty string, which is passed to parseLink
                // like any link and skipped if it gives null.
                for (String link : prefs.getString("nodes", "").split("\n")) {
                    OutboundEntry node = SubscriptionFragment.parseLink(link, false);
                    if (node == null) continue;
                    AppConfig.importedNodes.add(node);
                    // The node whose link equals the saved selection is selected as it is added.
                    if (link.equals(selected)) NodeListAdapter.select(node);
                }
                break;
            }
            case 11: {
                File geo = new File(NodeLinkConverter.getSafeFilesDir(context), "GeoLite2-Country.mmdb");
                // A missing file leaves geoDataPath as it was.
                if (geo.isFile()) AppConfig.geoDataPath = geo.getPath();
                break;
            }
            case 5: {
                File script = new File(NodeLinkConverter.getSafeFilesDir(context), "script.js");
                if (script.isFile()) {
                    AppConfig.scriptPath = script.getPath();
                    AppConfig.scriptPending = true;
                }
                break;
            }
            case 10: {
                // "host address" lines map a host to the address dialled.
                Map<String, String> hosts = new HashMap<>();
                for (String line : prefs.getString("hosts", "").split("\n")) {
                    String[] parts = line.trim().split("\\s+");
                    if (parts.length == 2) hosts.put(parts[0], parts[1]);
                }
                // A later line for the same host overrides an earlier one, and unmapped hosts come
                // back unchanged; the lambda captures this map, so changed preferences need this
                // mode run again.
                AppConfig.dnsFunction = host -> hosts.getOrDefault(host, (String) host);
                break;
            }
        }
    }
}
