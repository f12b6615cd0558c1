/*
 * Builds outbound JSON objects from the fields of share links. buildOutbound and buildJatpOutbound
 * each make a user object, call buildStream for the streamSettings and wrap both through
 * buildVnext. buildStream in turn calls applyEchSettings for tls and applyMundoCa for the
 * transport block. buildSimpleOutbound builds QUIC-style outbounds from key-value maps instead.
 * The ECH output reads the shared AppConfig fields liteMode, echDomain and primaryDns, so these
 * must be set before anything is built.
 */
package unnamed;

import android.util.ArrayMap;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds the outbound JSON of share links. */
public final class OutboundBuilder {
    /** Round trip to host in milliseconds, for nodes on UDP where no TCP connect can be timed. */
    public static int pingHost(String host) throws IOException {
        // The timer starts before the name is resolved, so the result counts the lookup too: 40 ms
        // of resolution plus 60 ms until the host answers returns 100.
        long start = System.currentTimeMillis();
        // isReachable waits at most 1800 ms. A false result becomes an IOException, as does a
        // failed name lookup, so a caller gets a number only for a host that answered.
        if (!InetAddress.getByName(host).isReachable(1800)) {
            throw new IOException(host + " is not reachable");
        }
        return (int) (System.currentTimeMillis() - start);
    }

    /** The HTTP header that simple-obfs sends. */
    public static JSONObject buildTcpSettings(String host, String path) throws JSONException {
        // The result has the shape
        // {"header":{"type":"http","request":{"path":[path],"headers":{"Host":[host]}}}}, with
        // path and host each in an array of one element.
        JSONObject request = new JSONObject()
                .put("path", new JSONArray().put(path))
                .put("headers", new JSONObject().put("Host", new JSONArray().put(host)));
        return new JSONObject().put("header", new JSONObject().put("type", "http").put("request", request));
    }

    /** Query parameters turn '+' into ' ', which is turned back. */
    public static void applyMundoCa(JSONObject transport, String mundoCA) throws JSONException {
        // A null or empty value adds nothing; "ab cd" is stored as "ab+cd".
        if (mundoCA != null && mundoCA.length() > 0) {
            transport.put("mundoCA", mundoCA.replace(' ', '+'));
        }
    }

    /** Turns on ECH for tls, unless liteMode is set or echMode names another mode. */
    public static void applyEchSettings(JSONObject tls, String sni, String echMode, String security) throws JSONException {
        // security must not be null, because equals is called on it. Any echMode other than those
        // listed leaves tls unchanged.
        if (security.equals("tls") && sni != null && !AppConfig.liteMode
                && (echMode == null || echMode.length() == 0 || echMode.equals("always") || echMode.equals("once"))) {
            // When AppConfig.echDomain is empty, sni is used; the config list entry is the domain
            // and the primary DNS joined by '+'.
            String domain = AppConfig.echDomain.length() == 0 ? sni : AppConfig.echDomain;
            tls.put("echConfigList", domain + "+" + AppConfig.primaryDns);
            // An echMode of "always" forces full queries, while null, empty or "once" give half.
            tls.put("echForceQuery", "always".equals(echMode) ? "full" : "half");
        }
    }

    /** A QUIC-based outbound: one server, tls, and its own settings under settings.first. */
    public static JSONObject buildSimpleOutbound(String protocol, String address, int port, String sni, KeyValue settings) {
        Map server = NodeLinkConverter.pairsToLinkedMap(new KeyValue("address", address), new KeyValue("port", port));
        // allowInsecure is true here, whereas buildStream sets it to false.
        Map tls = NodeLinkConverter.pairsToLinkedMap(new KeyValue("serverName", sni), new KeyValue("allowInsecure", true));
        Map stream = NodeLinkConverter.pairsToLinkedMap(new KeyValue("network", protocol), new KeyValue("security", "tls"), new KeyValue("tlsSettings", tls), settings);
        // The servers list always holds exactly one server map.
        return new JSONObject(NodeLinkConverter.pairsToLinkedMap(
                new KeyValue("protocol", protocol),
                new KeyValue("settings", Collections.singletonMap("servers", Collections.singletonList(server))),
                new KeyValue("streamSettings", stream)));
    }

    /** A vmess outbound. */
    public static JSONObject buildOutbound(String address, int port, String id, String network, String tls, String sni, String fp, String enc, String path, String host, String serviceName, String split, String mundoCA, ArrayMap creds, String[] cidr, String mode, String echMode, JSONObject anyray) throws JSONException {
        // For vmess the cipher name goes under "security" in the user object.
        JSONObject user = new JSONObject().put("id", id).put("security", enc);
        JSONObject stream = buildStream(network, tls, sni, fp, path, host, serviceName, split, mundoCA, creds, cidr, mode, echMode, anyray);
        return buildVnext("vmess", address, port, user, stream);
    }

    /** A vless-style outbound (jatp, vless) with tls or reality. */
    public static JSONObject buildJatpOutbound(String address, int port, String id, String network, String tls, String sni, String scheme, String fp, String enc, String path, String host, String serviceName, String split, String mundoCA, ArrayMap creds, String[] cidr, String mode, String echMode, String serverName, String publicKey, String shortId, String flow, JSONObject anyray) throws JSONException {
        // JSONObject.put removes the key when given a null value, so a null flow, or a null id or
        // enc, simply leaves that key out.
        JSONObject user = new JSONObject().put("id", id).put("encryption", enc).put("flow", flow);
        JSONObject stream = buildStream(network, tls, sni, fp, path, host, serviceName, split, mundoCA, creds, cidr, mode, echMode, anyray);
        // Reality settings are added after buildStream, so they sit beside security "reality" and
        // no tlsSettings, which buildStream adds only for "tls".
        if (tls.equals("reality")) {
            stream.put("realitySettings", new JSONObject().put("serverName", serverName).put("fingerprint", fp)
                    .put("publicKey", publicKey).put("shortId", shortId));
        }
        return buildVnext(scheme, address, port, user, stream);
    }

    /**
     * Puts one server with one user into the vnext layout {protocol, settings:{vnext:[{address,
     * port, users:[user]}]}, streamSettings}.
     */
    private static JSONObject buildVnext(String protocol, String address, int port, JSONObject user, JSONObject stream) throws JSONException {
        JSONObject server = new JSONObject().put("address", address).put("port", port).put("users", new JSONArray().put(user));
        return new JSONObject().put("protocol", protocol)
                .put("settings", new JSONObject().put("vnext", new JSONArray().put(server)))
                .put("streamSettings", stream);
    }

    /** Stream settings as buildTrojan makes them, with tls only when asked for. */
    private static JSONObject buildStream(String network, String tls, String sni, String fp, String path, String host, String serviceName, String split, String mundoCA, ArrayMap creds, String[] cidr, String mode, String echMode, JSONObject anyray) throws JSONException {
        JSONObject stream = new JSONObject().put("network", network);
        // An empty tls leaves out the security key; "reality" sets the key, but only "tls" adds
        // tlsSettings.
        if (tls.length() > 0) {
            stream.put("security", tls);
        }
        if (tls.equals("tls")) {
            // Certificate checks stay on here. A null sni or fp drops its key, since put with a
            // null value removes the key.
            JSONObject tlsSettings = new JSONObject().put("serverName", sni).put("allowInsecure", false).put("fingerprint", fp);
            applyEchSettings(tlsSettings, sni, echMode, tls);
            stream.put("tlsSettings", tlsSettings);
        }
        JSONObject transport = null;
        // A network not listed here gets no transport block, and a null network throws
        // NullPointerException in the string switch.
        switch (network) {
            case "ws":
                // A null path becomes "/", and enableMundoFragment is added only when split is not
                // empty.
                transport = new JSONObject().put("path", path != null ? path : "/").put("host", host);
                if (split != null && split.length() > 0) transport.put("enableMundoFragment", split);
                break;
            case "grpc":
                // multiMode is set only when mode is exactly "multi".
                transport = new JSONObject().put("serviceName", serviceName != null ? serviceName : "node.example");
                if ("multi".equals(mode)) transport.put("multiMode", true);
                break;
            case "mundordp":
            case "mundosql":
                // The creds map becomes the settings object itself, and null creds mean no block
                // at all.
                if (creds != null) transport = new JSONObject(creds);
                break;
            case "anyray":
                // The object passed in is used as it is, so applyMundoCa below changes the
                // caller's own JSONObject.
                transport = anyray;
                break;
            case "mc1":
                // Unlike ws, the host here comes from sni; cidr becomes a JSON array, and a blank
                // mode is left out.
                transport = new JSONObject().put("path", path != null ? path : "/").put("host", sni);
                if (cidr != null) transport.put("cidrSegments", new JSONArray(cidr));
                if (mode != null && !StringHelper.isBlank(mode)) transport.put("mode", mode);
                break;
        }
        if (transport != null) {
            applyMundoCa(transport, mundoCA);
            // The key is the network name followed by "Settings", so "ws" gives "wsSettings".
            stream.put(network + "Settings", transport);
        }
        return stream;
    }
}
