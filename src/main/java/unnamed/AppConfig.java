/*
 * Holds the client's settings and tunnel state as static fields shared across threads.
 * AppConfigTask loads the settings from preferences at start-up, and the screens, VPN service and
 * tile read them. The volatile fields are replaced whole and read elsewhere. The collections are
 * copy-on-write or concurrent, so they can be iterated while another thread changes them.
 * startTunnel makes the single TunnelConfig on first use.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/** The client's settings and tunnel state, shared by the screens, the VPN service and the tile. */
public final class AppConfig {
    /** Theme style resource; 0 keeps the manifest's theme. */
    public static int themeResId;

    /** VPN mode: traffic goes through a tun interface; off, the tunnel is a local SOCKS proxy. */
    public static boolean vpnMode = true;

    /** IPv6 address, route and DNS server on the tun interface. */
    public static boolean ipv6;

    /** DNS servers on the tun interface, and secondaryDns on the first hop. */
    public static boolean customDns = true;

    /** Set while the script at scriptPath has not been handed to the tunnel yet. */
    public static boolean scriptPending;

    /** Path of the tunnel's script file; "" for none. */
    public static String scriptPath = "";

    /** Path of the geo data (GeoLite2-Country); "" for none, which also drops the direct rule. */
    public static String geoDataPath = "";

    /** Vmess links without "scy" use "none", and mc1 links skip ECH. */
    public static boolean liteMode;

    /** Domain whose ECH config is queried; "" queries the node's SNI. */
    public static String echDomain = "";

    /** DNS-over-HTTPS server for ECH config queries. */
    public static String primaryDns = "https://1.1.1.1/dns-query";

    /** DNS server the first hop of the chain uses. */
    public static String secondaryDns = "https://8.8.8.8/dns-query";

    /** Maps a link's host to the address dialled; hosts not mapped are dialled as they are. */
    public static UnaryFunction dnsFunction = host -> host;

    /** The tun interface while VPN mode runs. */
    public static volatile ParcelFileDescriptor descriptor;

    /** The selected node chain the tunnel runs through. */
    public static volatile List<OutboundEntry> selectedChain = new CopyOnWriteArrayList<>();

    /** The imported nodes; the tunnel also gets them as extra outbounds. */
    public static final Collection<OutboundEntry> importedNodes = new CopyOnWriteArrayList<>();

    /** Listeners told whether the session is active, keyed by their owner. */
    public static final ConcurrentHashMap<Object, UnaryFunction> sessionListeners = new ConcurrentHashMap<>();

    /** The running tunnel. */
    public static volatile TunnelConfig session;

    /**
     * Once made, the same TunnelConfig is reused, so each later start goes through that instance.
     */
    public static void startTunnel(List<OutboundEntry> proxies, Collection<OutboundEntry> outbounds) throws JSONException {
        if (session == null) {
            session = new TunnelConfig();
        }
        session.startTunnel(proxies, outbounds);
    }

    public static boolean isSessionActive() {
        // The volatile field is read once, so the null check and the running check test the same
        // instance even if another thread swaps it.
        TunnelConfig current = session;
        return current != null && current.running;
    }
}
