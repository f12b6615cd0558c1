package unnamed;

import android.os.ParcelFileDescriptor;

import com.velrivia.ipc.MundoTunnel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON tunnel configuration from chained proxies and extra outbounds, then starts the
 * tunnel service with it.
 */
public final class TunnelConfig {
    /** Selects the format used by {@link #toString()}. */
    public final int kind;

    /** Whether the tunnel is running. */
    public boolean running;

    public Object value;

    /**
     * @param kind Kind of this value.
     * @param value Initial value.
     * @param running Whether this object's tunnel is running.
     */
    public TunnelConfig(int kind, String value, boolean running) {
        this.kind = kind;
        this.value = value;
        this.running = running;
    }

    /**
     * Builds the tunnel configuration and starts the tunnel.
     *
     * @param proxies Chained proxies; each one dials through the next one.
     * @param outbounds Additional outbounds, tagged by their URI fragment or their tag.
     */
    public void startTunnel(
            final List<OutboundEntry> proxies, final Collection<OutboundEntry> outbounds)
            throws JSONException {
        // Replaced on every start, so a kind 0 toString then shows this task rather than the
        // constructor string.
        this.value = new ModeTask(1);

        /*
         * Converts server list from proxies to configs.
         */
        final List<JSONObject> servers =
                new ArrayList<>(SizeUtils.sizeOf(proxies));

        for (final OutboundEntry server : proxies) {
            servers.add(server.config);
        }

        /*
         * Pairs each additional outbound's config with its tag.
         */
        final List<KeyValue<JSONObject, String>> taggedOutbounds =
                new ArrayList<>(SizeUtils.sizeOf(outbounds));

        for (final OutboundEntry outbound : outbounds) {
            final JSONObject config = outbound.config;
            // The tag is the URI fragment when present, else the handle's tag. Repeated tags are
            // dropped further down.
            final String fragment_proxy = outbound.uri.getFragment();

            taggedOutbounds.add(
                    new KeyValue<>(config, fragment_proxy != null ? fragment_proxy : outbound.tag));
        }

        /*
         * Builds the tunnel configuration.
         */
        JSONObject tunnel = new JSONObject();
        final int size = servers.size();

        /*
         * Disables logging.
         */
        JSONObject log = new JSONObject();
        log.put("loglevel", "none");
        tunnel.put("log", log);

        /*
         * Outside VPN mode, a local SOCKS inbound is used.
         */
        if (!AppConfig.vpnMode) {
            final JSONArray inbounds = new JSONArray();
            final JSONObject inbound = new JSONObject();
            // Local SOCKS inbound with no authentication and UDP enabled.
            inbound.put("port", 19214);
            inbound.put("protocol", "socks");
            final JSONObject settings = new JSONObject();
            settings.put("auth", "noauth");
            settings.put("udp", true);
            inbound.put("settings", settings);
            inbounds.put(inbound);
            tunnel.put("inbounds", inbounds);
        }

        /*
         * Configures the routing for the tunnel.
         */
        final Map[] rules;

        // The bypass rule is used only in VPN mode with a non-empty geo data path, which must not be null
        // here.
        if (AppConfig.vpnMode && AppConfig.geoDataPath.length() > 0) {
            rules =
                    new Map[] {
                        /*
                         * Sends these IP ranges out directly, bypassing the tunnel.
                         */
                        NodeLinkConverter.pairsToLinkedMap(
                                new KeyValue<>(
                                        "ip",
                                        Arrays.asList(
                                                new String[] {
                                                    "GeoLite2-Country:cn",
                                                    "GeoLite2-Country:ru",
                                                    "GeoLite2-Country:ir",
                                                    "GeoLite2-Country:private"
                                                })),
                                new KeyValue<>("outboundTag", "direct"),
                                new KeyValue<>("type", "field"))
                    };
        } else {
            rules = new Map[0];
        }

        /*
         * Configures the rules for the outbounds.
         */
        if (size > 1 || !taggedOutbounds.isEmpty() || AppConfig.vpnMode && AppConfig.geoDataPath.length() > 0) {
            final ArrayList<Map> ruleList = new ArrayList<>(2);

            // The bypass rule is added before the catch-all, so it is listed first.
            if (rules.length > 0) {
                ruleList.ensureCapacity(rules.length + ruleList.size());
                Collections.addAll(ruleList, rules);
            }

            // Every port goes to the outbound at index size - 1, the head of the reversed chain.
            final String tag =
                    StringHelper.indexedName(size - 1, "proxy");

            ruleList.add(
                    NodeLinkConverter.pairsToLinkedMap(
                            new KeyValue<>("outboundTag", tag),
                            new KeyValue<>("type", "field"),
                            new KeyValue<>("port", "0-65535")));

            final Map routing = Collections.singletonMap("rules", Arrays.asList(ruleList.toArray(new Map[ruleList.size()])));

            tunnel.put("routing", new JSONObject(Objects.requireNonNull(routing)));
        }

        /*
         * Sets the outbounds.
         */
        final JSONArray outbounds_json = new JSONArray();

        /*
         * Reverses the list of servers to ensure we process the outbounds of the last outbound
         * first.
         */
        final Iterable<JSONObject> list;

        // After reversing, each original entry dials through the one after it. For example, [A, B,
        // C] gives C proxy0, B proxy1 via proxy0, and A proxy2 via proxy1, and routing targets A.
        if (servers.size() > 1) {
            final List<JSONObject> temp = new ArrayList<>(servers);
            Collections.reverse(temp);
            list = temp;
        } else {
            list = ListUtils.toIterable(servers);
        }

        /*
         * Converts the tunnel outbounds to JSON.
         */
        final IteratorWrapper indexed = new IteratorWrapper(list.iterator());
        while (indexed.inner.hasNext()) {
            final IndexedEntry entry = indexed.next();
            final JSONObject proxyConfig = (JSONObject) entry.value;
            final int index = entry.index;

            // The handle's config is changed in place, so the OutboundEntry sees the new tag and
            // stream settings.
            proxyConfig.put("tag", "proxy" + index);

            /*
             * Configures the transmission settings of this outbound.
             */
            final JSONObject stream_settings = proxyConfig.optJSONObject("streamSettings");

            if (stream_settings != null) {
                // Any existing sockopt is dropped so that only the chain link set here remains.
                stream_settings.remove("sockopt");

                if (index == 0) {
                    // Only index 0, the hop that dials directly, gets the secondary DNS, and only
                    // when AppConfig.customDns.
                    if (AppConfig.customDns) {
                        stream_settings.put("dns", AppConfig.secondaryDns);
                    }
                } else {
                    final Map<String, String> sockopt = Collections.singletonMap("dialerProxy", "proxy" + (index - 1));

                    stream_settings.put("sockopt", new JSONObject(Objects.requireNonNull(sockopt)));
                }
            }

            outbounds_json.put(proxyConfig);
        }

        if (!taggedOutbounds.isEmpty()) {
            final HashSet<String> map_outbounds_set = new HashSet<>();

            for (final KeyValue<JSONObject, String> entry : taggedOutbounds) {
                // The first outbound with a given tag wins; later ones with the same tag are
                // skipped.
                if (map_outbounds_set.add(entry.second)) {
                    entry.first.put(
                            "tag",
                            entry.second);

                    outbounds_json.put(entry.first);
                }
            }
        }

        /*
         * In VPN mode with bypass rules, adds the direct outbound.
         */
        if (AppConfig.vpnMode && AppConfig.geoDataPath.length() > 0) {
            // Matches the "direct" tag used by the bypass rule, under the same condition.
            final Map bypass =
                    NodeLinkConverter.pairsToLinkedMap(
                            new KeyValue<>("protocol", "freedom"),
                            new KeyValue<>("tag", "direct"));
            outbounds_json.put(new JSONObject(bypass));
        }

        /*
         * Puts the outbounds in the configurations.
         */
        tunnel.put("outbounds", outbounds_json);

        /*
         * Converts the JSON config to a string and starts the tunnel with it.
         */
        final long result;
        final String configJson = tunnel.toString();

        // A running tunnel is restarted with -1 as the descriptor. In VPN mode without a
        // descriptor, nothing starts and running keeps its value.
        if (running) {
            result = MundoTunnel.startService(configJson, -1);
        } else {
            if (AppConfig.vpnMode) {
                final ParcelFileDescriptor descriptor = AppConfig.descriptor;
                if (descriptor == null) {
                    return;
                }
                result = MundoTunnel.startService(configJson, descriptor.getFd());
            } else {
                result = MundoTunnel.startService(configJson, -1);
            }
        }

        /*
         * Updates the state of the tunnel.
         */
        running = result >= 0;
    }

    @Override
    public String toString() {
        switch (kind) {
            // Kind 0 prints value in braces followed by running, for example "{x}true". Other
            // kinds use Object's default.
            case 0:
                return "{"
                        + this.value
                        + "}"
                        + this.running;
            default:
                break;
        }

        return super.toString();
    }

    /**
     * value stays null and running false.
     */
    public TunnelConfig() {
        this.kind = 2;
    }
}
