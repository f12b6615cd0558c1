/*
 * Converts one share-link `Uri` into an `OutboundEntry` holding a JSON outbound description,
 * choosing the format by the `kind` given at construction. `parseLinkWithPing` and `parseLink`
 * both dispatch on `kind` to the same static builders; the first also measures a ping first, while
 * the second always passes a null ping. The shadowsocks path rewrites the link through
 * `normalizeSsUri` before building. For vmess/vless links, a colon after the scheme selects the
 * query-string (vless) builder; otherwise the text is decoded as base64 JSON. Checked exceptions
 * from the builders are rethrown unchanged through `sneakyThrow`.
 */
package unnamed;

import android.net.Uri;
import android.util.ArrayMap;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Turns proxy share links (hysteria, ss, socks, trojan, tuic, jatp, vmess/vless) into outbound entries.
public final class ShareLinkParser extends NodeUtils {
    /**
     * Shared instances, one per supported link format; the number passed in is the `kind` that
     * both parse methods switch on.
     */
    public static final ShareLinkParser hysteria = new ShareLinkParser(0);
    public static final ShareLinkParser shadowsocks = new ShareLinkParser(1);
    public static final ShareLinkParser socks = new ShareLinkParser(2);
    public static final ShareLinkParser trojan = new ShareLinkParser(3);
    public static final ShareLinkParser tuic = new ShareLinkParser(4);
    public static final ShareLinkParser jatp = new ShareLinkParser(5);
    public static final ShareLinkParser vmess = new ShareLinkParser(6);

    /**
     * Selects the switch branch in both parse methods: 0 to 5 map to specific builders, and any
     * other value, including ones outside 0 to 6, falls to the vmess/vless default branch.
     */
    public final int kind;

    public ShareLinkParser(int kind) { this.kind = kind; }

    @Override
    public final OutboundEntry parseLinkWithPing(Uri uri, String groupName) {
        try {
            switch (kind) {
                case 0: { // hysteria
                    String name = getFragmentName(uri);
                    String address = lookupHostAlias(uri);
                    Integer ping = null;
                    // `pingHost` takes only the address and no port, unlike the `tcpPing` calls
                    // used by the other kinds.
                    if (address != null) {
                        try { ping = OutboundBuilder.pingHost(address); } catch (Exception e) { ping = -1; }
                    }
                    return buildHysteria(groupName, uri, name, ping);
                }
                case 1: { // ss
                    // Normalizing first means the host lookup, the fragment name and the ping all
                    // see the decoded form of a fully base64 link.
                    Uri normalized = normalizeSsUri(uri);
                    String address = lookupHostAlias(normalized);
                    String name = getFragmentName(normalized);
                    int ping = -1;
                    if (address != null) {
                        int port = normalized.getPort();
                        // A link with no explicit port is probed and built on 443, the same
                        // default that every builder uses.
                        if (port == -1) port = 443;
                        ping = tcpPing(address, port);
                    }
                    return buildShadowsocks(groupName, normalized, name, ping);
                }
                case 2: { // socks
                    String address = lookupHostAlias(uri);
                    String name = getFragmentName(uri);
                    int ping = -1;
                    if (address != null) {
                        int port = uri.getPort();
                        if (port == -1) port = 443;
                        ping = tcpPing(address, port);
                    }
                    return buildSocks(groupName, uri, name, ping);
                }
                case 3: { // trojan
                    String address = lookupHostAlias(uri);
                    int port = uri.getPort();
                    if (port == -1) port = 443;
                    String name = getFragmentName(uri);
                    int ping = -1;
                    if (address != null) ping = tcpPing(address, port);
                    return buildTrojan(groupName, uri, name, ping);
                }
                case 4: { // tuic
                    String name = getFragmentName(uri);
                    String address = lookupHostAlias(uri);
                    Integer ping = null;
                    if (address != null) {
                        try { ping = OutboundBuilder.pingHost(address); } catch (Exception e) { ping = -1; }
                    }
                    return buildTuic(groupName, uri, name, ping);
                }
                case 5: { // jatp
                    String address = lookupHostAlias(uri);
                    String name = getFragmentName(uri);
                    int ping = -1;
                    if (address != null) {
                        int port = uri.getPort();
                        if (port == -1) port = 443;
                        ping = tcpPing(address, port);
                    }
                    return buildJatp(groupName, name, uri, ping);
                }
                default: { // vmess/vless
                    String rest = uri.toString().substring(8);
                    if (StringHelper.containsChar(rest, ':')) {
                        return buildVless(groupName, uri, true);
                    } else {
                        // The body is base64 of a JSON object. `Base64Text.normalize` prepares the
                        // text before decoding, and a malformed body surfaces as an exception
                        // rethrown through `sneakyThrow`.
                        String decoded = new String(Base64.decode(Base64Text.normalize(rest), Base64.DEFAULT), StandardCharsets.UTF_8);
                        JSONObject data = new JSONObject(decoded);
                        String add = data.optString("add", "");
                        // The address is resolved here only to ping it; `buildVmess` reads "add"
                        // and resolves it again on its own.
                        String address = (String) AppConfig.dnsFunction.invoke(add);
                        // The port is read as a string, so both "8443" and 8443 in the JSON give
                        // 8443; a missing or non-numeric value such as "abc" gives null and falls
                        // back to 443.
                        Integer parsedPort = NumberUtils.parseIntOrNull(data.optString("port", "443"));
                        int port = parsedPort != null ? parsedPort : 443;
                        String name = data.optString("ps");
                        // An empty or absent "ps" field gets the generated default name instead.
                        if (name.length() == 0) name = defaultNodeName();
                        // Unlike the other kinds, this ping has no null-address guard; a failure
                        // inside `tcpPing` still ends as -1, because its whole body is inside the
                        // try.
                        int ping = tcpPing(address, port);
                        return buildVmess(groupName, uri, name, data, ping);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final OutboundEntry parseLink(Uri uri, String groupName) {
        try {
            switch (kind) {
                case 0: return buildHysteria(groupName, uri, getFragmentName(uri), null);
                // The shadowsocks link is normalized here too, so both parse methods produce the
                // same entry apart from the ping.
                case 1: { Uri normalized = normalizeSsUri(uri); return buildShadowsocks(groupName, normalized, getFragmentName(normalized), null); }
                case 2: return buildSocks(groupName, uri, getFragmentName(uri), null);
                case 3: return buildTrojan(groupName, uri, getFragmentName(uri), null);
                case 4: return buildTuic(groupName, uri, getFragmentName(uri), null);
                case 5: return buildJatp(groupName, getFragmentName(uri), uri, null);
                default: {
                    String rest = uri.toString().substring(8);
                    if (StringHelper.containsChar(rest, ':')) {
                        return buildVless(groupName, uri, false);
                    } else {
                        String decoded = new String(Base64.decode(Base64Text.normalize(rest), Base64.DEFAULT), StandardCharsets.UTF_8);
                        JSONObject data = new JSONObject(decoded);
                        String name = data.optString("ps");
                        if (name.length() == 0) name = defaultNodeName();
                        return buildVmess(groupName, uri, name, data, null);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // TCP connect time in milliseconds, -1 when the host is invalid or unreachable.
    private static int tcpPing(String host, int port) {
        // Starts at -1 so that any exception, whether from resolving, a refused connect or a
        // timeout, leaves -1 as the result.
        int elapsed = -1;
        try {
            // Rejects an empty host or a port outside 0 to 65535 before opening a socket.
            if (host.length() == 0 || port < 0 || port > 65535) return -1;
            long t0 = System.currentTimeMillis();
            Socket s = new Socket();
            // Uses a 1800 ms connect timeout; the socket is closed in `finally`, so a failed
            // connect does not leak it. The time is measured with the wall clock, so a clock
            // change during the connect would skew the value.
            try { s.connect(new InetSocketAddress(host, port), 1800); } finally { s.close(); }
            elapsed = (int) (System.currentTimeMillis() - t0);
        } catch (Exception ignored) {}
        return elapsed;
    }

    public static Uri normalizeSsUri(Uri uri) {
        String raw = StringHelper.substringBefore(StringHelper.removePrefix(uri.toString(), "ss://"), '#');
        if (StringHelper.containsChar(raw, ':')) return uri;
        return Uri.parse("ss://" + new String(Base64.decode(Base64Text.normalize(raw), Base64.DEFAULT), StandardCharsets.UTF_8) + (uri.getFragment() != null ? "#" + uri.getFragment() : ""));
    }

    /**
     * Builds a shadowsocks outbound with one server entry, plus stream settings derived from the
     * optional "plugin" query parameter.
     */
    public static OutboundEntry buildShadowsocks(String groupName, Uri uri, String name, Integer ping) throws JSONException {
        String userInfo = uri.getUserInfo();
        if (userInfo == null) userInfo = "";
        // Userinfo without a colon is taken as base64 of "method:password" and decoded; a missing
        // userinfo becomes "" and goes through the same decode.
        if (!StringHelper.containsChar(userInfo, ':')) {
            userInfo = new String(Base64.decode(Base64Text.normalize(userInfo), Base64.DEFAULT), StandardCharsets.UTF_8);
        }
        // The method is the text before the colon found by `indexOfFrom`, or the whole userinfo
        // when none is found; the password is taken after ":" by `substringAfterStr`. For example,
        // "aes-128-gcm:secret" gives "aes-128-gcm" and "secret".
        int colonIndex = StringHelper.indexOfFrom(6, userInfo, ":", false);
        String method = colonIndex == -1 ? userInfo : userInfo.substring(0, colonIndex);
        String password = StringHelper.substringAfterStr(userInfo, ":");
        String address = lookupHostAlias(uri);
        if (address == null) address = "localhost";
        String plugin = uri.getQueryParameter("plugin");
        String streamNetwork = "tcp";
        String streamSecurity;
        String streamHost = null;
        String streamPath = null;
        // The plugin value is split on ';', and its first element names the plugin. For example,
        // "obfs-local;obfs=http;obfs-host=cdn.example" selects the obfs branch with host
        // "cdn.example".
        if (plugin != null) {
            List split = StringHelper.splitChars(plugin, new char[]{';'});
            String pluginName = (String) ListUtils.first(split);
            if (NodeLinkConverter.equalsNullSafe(pluginName, "obfs-local")) {
                String host = null;
                for (Object option : split) {
                    if (StringHelper.startsWith((String) option, "obfs-host=")) {
                        host = (String) option;
                        break;
                    }
                }
                if (host != null) {
                    // Cuts off the 10 characters of "obfs-host="; the network stays "tcp", so this
                    // host later goes into `tcpSettings`.
                    streamHost = host.substring(10);
                }
                streamSecurity = null;
            } else if (NodeLinkConverter.equalsNullSafe(pluginName, "v2ray-plugin")) {
                // A bare "tls" element anywhere in the plugin list turns on TLS, for example
                // "v2ray-plugin;tls;host=a.example;path=/ws".
                streamSecurity = split.contains("tls") ? "tls" : null;
                String pathOption = null;
                for (Object option : split) {
                    if (StringHelper.startsWith((String) option, "path=")) {
                        pathOption = (String) option;
                        break;
                    }
                }
                // Cuts off the 5 characters of "path="; when the option is absent, the path
                // defaults to "/".
                streamPath = pathOption != null ? pathOption.substring(5) : "/";

                String hostOption = null;
                for (Object option : split) {
                    if (StringHelper.startsWith((String) option, "host=")) {
                        hostOption = (String) option;
                        break;
                    }
                }
                // Cuts off "host="; without that option the resolved server address is used, so
                // this branch always ends with a non-null `streamHost`.
                streamHost = hostOption != null ? hostOption.substring(5) : address;
                streamNetwork = "ws";
            } else {
                streamSecurity = null;
            }
        } else streamSecurity = null;
        int port = uri.getPort();
        if (port == -1) port = 443;
        JSONObject obj = new JSONObject();
        obj.put("protocol", "shadowsocks");
        JSONObject settings = new JSONObject();
        JSONArray servers = new JSONArray();
        JSONObject server = new JSONObject();
        server.put("address", address);
        server.put("port", port);
        server.put("method", method);
        server.put("password", password);
        servers.put(server);
        settings.put("servers", servers);
        obj.put("settings", settings);
        JSONObject stream = new JSONObject();
        stream.put("network", streamNetwork);
        // Without a host, which is the case with no plugin, an unknown plugin or obfs-local
        // lacking obfs-host, only the network "tcp" is written.
        if (streamHost != null) {
            if (streamNetwork.equals("ws")) {
                // TLS for the v2ray-plugin form uses the websocket host as server name and keeps
                // certificate checking on, with `allowInsecure` false.
                if (streamSecurity != null) {
                    stream.put("security", "tls");
                    HashMap tlsPairs = NodeLinkConverter.pairsToHashMap(new KeyValue("serverName", streamHost), new KeyValue("allowInsecure", Boolean.FALSE));
                    stream.put("tlsSettings", new JSONObject(tlsPairs));
                }
                Map wsPairs = NodeLinkConverter.pairsToLinkedMap(new KeyValue("path", streamPath), new KeyValue("host", streamHost));
                stream.put("wsSettings", new JSONObject(wsPairs));
            } else {
                // The obfs-local host is passed with a fixed path of "/".
                stream.put("tcpSettings", OutboundBuilder.buildTcpSettings(streamHost, "/"));
            }
        }
        obj.put("streamSettings", stream);
        return new OutboundEntry(name, obj, groupName, uri, ping, null);
    }

    /**
     * Builds a socks outbound for one server; credentials may be absent, given in plain
     * "user:pass" form, or given as base64 of "user:pass".
     */
    public static OutboundEntry buildSocks(String groupName, Uri uri, String nameRaw, Integer pingRaw) throws JSONException {
        String userInfo = uri.getUserInfo();
        KeyValue creds;
        // A missing userinfo gives an empty username, which later leaves out the "users" array
        // altogether.
        if (userInfo == null) {
            creds = new KeyValue("", "");
        } else if (StringHelper.containsChar(userInfo, ':')) {
            String user = StringHelper.substringBefore(userInfo, ':');
            String pass = StringHelper.substringAfter(userInfo, ':');
            creds = new KeyValue(user, pass);
        } else {
            // Userinfo without a colon is decoded from base64 first and then split at the colon,
            // the same as the plain form.
            String decoded = new String(Base64.decode(Base64Text.normalize(userInfo), Base64.DEFAULT), StandardCharsets.UTF_8);
            String user = StringHelper.substringBefore(decoded, ':');
            String pass = StringHelper.substringAfter(decoded, ':');
            creds = new KeyValue(user, pass);
        }

        String username = (String) creds.first;
        String password = (String) creds.second;
        String address = lookupHostAlias(uri);
        if (address == null) address = "localhost";
        int port = uri.getPort();
        if (port == -1) port = 443;
        JSONObject server = new JSONObject();
        server.put("address", address);
        server.put("port", port);
        // Credentials are written only for a non-empty username; a password without a user is
        // dropped.
        if (username.length() > 0) {
            JSONArray users = new JSONArray();
            JSONObject user = new JSONObject();
            user.put("user", username);
            user.put("pass", password);
            users.put(user);
            server.put("users", users);
        }
        JSONObject settings = new JSONObject();
        JSONArray servers = new JSONArray();
        servers.put(server);
        settings.put("servers", servers);
        JSONObject stream = new JSONObject();
        stream.put("network", "tcp");
        JSONObject obj = new JSONObject();
        obj.put("protocol", "socks");
        obj.put("settings", settings);
        obj.put("streamSettings", stream);
        return new OutboundEntry(nameRaw, obj, groupName, uri, pingRaw, null);
    }

    // vmess links carry a base64 JSON body
    public static OutboundEntry buildVmess(String groupName, Uri uri, String name, JSONObject data, Integer ping) throws JSONException {
        String addrRaw = data.optString("add", "");
        String addr = (String) AppConfig.dnsFunction.invoke(addrRaw);
        Integer parsedPort = NumberUtils.parseIntOrNull(data.optString("port", "443"));
        int port = parsedPort != null ? parsedPort : 443;
        String id = data.optString("id", "");
        // The network defaults to "ws", and the server name defaults to "node.example" when "sni"
        // is absent.
        String network = data.optString("net", "ws");
        String tls = data.optString("tls", "");
        String sni = data.optString("sni", "node.example");
        // The "scy" default depends on `AppConfig.liteMode`: "none" when it is on, "auto"
        // otherwise.
        String scy = data.optString("scy", AppConfig.liteMode ? "none" : "auto");
        String path = data.optString("path", "/");
        String host = data.optString("host");
        if (host.length() == 0) host = null;
        // `serviceName` reads the same "path" key as `path`. So a link with "path":"/x" passes
        // "/x" for both, and "MService" appears only when "path" is missing.
        String serviceName = data.optString("path", "MService");
        String split = data.optString("split");
        if (split.length() <= 0) split = null;
        String mundoCA = data.optString("mundoCA", "");
        if (mundoCA.length() <= 0) mundoCA = null;

        String netType = data.optString("net", "");
        ArrayMap creds;
        // Extra credentials are collected only for the "mundordp" and "mundosql" networks. The
        // latter keeps just non-empty "username" and "password" fields, so the map may end up
        // empty.
        if (NodeLinkConverter.equalsNullSafe(netType, "mundordp")) {
            creds = buildCredentialsMap(new JsonLookup(data, 0));
        } else if (NodeLinkConverter.equalsNullSafe(netType, "mundosql")) {
            creds = new ArrayMap<>();
            String username = data.optString("username");
            if (username.length() <= 0) username = null;
            if (username != null) creds.put("username", username);
            String password = data.optString("password");
            if (password.length() <= 0) password = null;
            if (password != null) creds.put("password", password);
        } else {
            creds = null;
        }

        String cidrStr = data.optString("cidr");
        String[] cidr = cidrStr.length() == 0 ? null : StringHelper.splitChars(cidrStr, new char[]{','}).toArray(new String[0]);
        String streamMode = data.optString("mode");
        if (streamMode.length() <= 0) streamMode = null;
        String echMode = data.optString("echMode");
        if (echMode.length() <= 0) echMode = null;

        // The anyray settings are parsed from the JSON only when "net" is exactly "anyray";
        // otherwise null is passed.
        JSONObject stream = OutboundBuilder.buildOutbound(addr, port, id, network, tls, sni, "chrome", scy, path, host, serviceName, split, mundoCA, creds, cidr, streamMode, echMode, NodeLinkConverter.equalsNullSafe(data.optString("net", ""), "anyray") ? parseAnyrayConfig(new JsonLookup(data, 1)) : null);
        // Reads "mundoCA" again. An empty value becomes null before `parseAsn1Time`, just as
        // `mundoCA` was above.
        String value = data.optString("mundoCA", "");
        if (value.length() <= 0) value = null;
        Long expire = parseAsn1Time(value);
        return new OutboundEntry(name, stream, groupName, uri, ping, expire);
    }

    /**
     * Builds a vless-style outbound entirely from query parameters. When `measurePing` is true, it
     * also measures a TCP connect time to the resolved address and port.
     */
    public static OutboundEntry buildVless(String groupName, Uri uri, boolean measurePing) throws JSONException {
        String addr = lookupHostAlias(uri);
        if (addr == null) addr = "localhost";
        String id = uri.getUserInfo();
        if (id == null) id = "";
        String network = uri.getQueryParameter("type");
        if (network == null) network = "ws";
        String tls = uri.getQueryParameter("security");
        if (tls == null) tls = "";
        String sni = uri.getQueryParameter("sni");
        // Server name fallback order: "sni", then "peer", then "host", then the resolved address.
        // For example, a link with only host=cdn.example uses "cdn.example".
        if (sni == null) {
            sni = uri.getQueryParameter("peer");
            if (sni == null) {
                sni = uri.getQueryParameter("host");
                if (sni == null) sni = addr;
            }
        }
        String fp = uri.getQueryParameter("fp");
        if (fp == null) fp = "chrome";
        int port = uri.getPort();
        if (port == -1) port = 443;
        // Anyray settings are parsed only for type=anyray; the `CallableRef` wraps
        // `Uri.getQueryParameter` so the parser can look up parameters by name.
        JSONObject anyray = network.equals("anyray") ? parseAnyrayConfig(new CallableRef(1, uri, Uri.class, "getQueryParameter", "getQueryParameter(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 8)) : null;
        String enc = uri.getQueryParameter("encryption");
        if (enc == null) enc = "none";
        String path = uri.getQueryParameter("path");
        String host = uri.getQueryParameter("host");
        String serviceName = uri.getQueryParameter("serviceName");
        String split = uri.getQueryParameter("split");
        String mundoCA = uri.getQueryParameter("mundoCA");
        ArrayMap creds;
        // For type=mundosql, only the parameters actually present go into the map, so a link with
        // neither gives an empty map rather than null.
        if (network.equals("mundordp")) {
            creds = buildCredentialsMap(new CallableRef(1, uri, Uri.class, "getQueryParameter", "getQueryParameter(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 9));
        } else if (network.equals("mundosql")) {
            creds = new ArrayMap<>();
            String username = uri.getQueryParameter("username");
            if (username != null) creds.put("username", username);
            String password = uri.getQueryParameter("password");
            if (password != null) creds.put("password", password);
        } else {
            creds = null;
        }
        String cidrParam = uri.getQueryParameter("cidr");
        String[] cidr = cidrParam != null ? StringHelper.splitChars(cidrParam, new char[]{','}).toArray(new String[0]) : null;
        String streamMode = uri.getQueryParameter("mode");
        String echMode = uri.getQueryParameter("echMode");

        // Unlike the vmess path, the address comes from `lookupHostAlias`, defaulting to
        // "localhost", and the fingerprint and encryption come from the link with "chrome" and
        // "none" as defaults.
        JSONObject config = OutboundBuilder.buildOutbound(addr, port, id, network, tls, sni, fp, enc, path, host, serviceName, split, mundoCA, creds, cidr, streamMode, echMode, anyray);
        String nameRaw = getFragmentName(uri);
        Integer ping = null;
        if (measurePing) {
            int elapsed = -1;
            // Same checks, timeout and -1 result as `tcpPing`, applied to the address and port
            // used in the config.
            if (addr.length() != 0 && port >= 0 && port <= 65535) {
                try {
                    long t0 = System.currentTimeMillis();
                    Socket s = new Socket();
                    try { s.connect(new InetSocketAddress(addr, port), 1800); } finally { s.close(); }
                    elapsed = (int) (System.currentTimeMillis() - t0);
                } catch (Exception ignored) {}
            }
            ping = elapsed;
        }

        // The "mundoCA" parameter is read again for `parseAsn1Time`, and the result is passed as
        // the entry's last argument.
        Long expire = parseAsn1Time(uri.getQueryParameter("mundoCA"));
        return new OutboundEntry(nameRaw, config, groupName, uri, ping, expire);
    }

    /**
     * Builds a TLS outbound whose protocol name is the link's scheme. Per-network settings are
     * added by the switch below, and the TLS settings are attached last so every branch can add to
     * them first.
     */
    public static OutboundEntry buildTrojan(String groupName, Uri uri, String nameRaw, Integer pingRaw) throws JSONException {
        String network = uri.getQueryParameter("type");
        if (network == null) network = "tcp";
        // The protocol comes from the scheme rather than a fixed string; only a scheme-less `Uri`
        // falls back to "trojan".
        String scheme = uri.getScheme();
        if (scheme == null) scheme = "trojan";
        String address = lookupHostAlias(uri);
        if (address == null) address = "localhost";
        int port = uri.getPort();
        if (port == -1) port = 443;
        String password = uri.getUserInfo();
        if (password == null) password = "";
        String sni = uri.getQueryParameter("sni");
        // When "sni" is missing, the "authority" parameter is tried. If both are missing, no
        // `serverName` is written, and the ECH steps in the ws and mc1 branches are skipped.
        if (sni == null) {
            sni = uri.getQueryParameter("authority");
        }
        String path = uri.getQueryParameter("path");
        String serviceName = uri.getQueryParameter("serviceName");
        String cidrParam = uri.getQueryParameter("cidr");
        String[] cidr = null;
        if (cidrParam != null) {
            cidr = StringHelper.splitChars(cidrParam, new char[]{','}).toArray(new String[0]);
        }
        String streamMode = uri.getQueryParameter("mode");
        String echMode = uri.getQueryParameter("echMode");
        String host = uri.getQueryParameter("host");
        String split = uri.getQueryParameter("split");
        String mundoCA = uri.getQueryParameter("mundoCA");
        ArrayMap creds;
        if (network.equals("mundordp")) {
            creds = buildCredentialsMap(new CallableRef(1, uri, Uri.class, "getQueryParameter", "getQueryParameter(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 4));
        } else if (network.equals("mundosql")) {
            creds = new ArrayMap<>();
            String username = uri.getQueryParameter("username");
            if (username != null) creds.put("username", username);
            String sqlPassword = uri.getQueryParameter("password");
            if (sqlPassword != null) creds.put("password", sqlPassword);
        } else {
            creds = null;
        }
        JSONObject anyray = network.equals("anyray") ? parseAnyrayConfig(new CallableRef(1, uri, Uri.class, "getQueryParameter", "getQueryParameter(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 5)) : null;

        JSONObject outbound = new JSONObject();
        outbound.put("protocol", scheme);
        JSONObject settings = new JSONObject();
        JSONArray servers = new JSONArray();
        JSONObject server = new JSONObject();
        server.put("address", address);
        server.put("port", port);
        server.put("password", password);
        servers.put(server);
        settings.put("servers", servers);
        outbound.put("settings", settings);
        JSONObject stream = new JSONObject();
        stream.put("network", network);
        // Security is always "tls" here, whatever the link says; only `allowInsecure` false and
        // the optional server name are preset.
        stream.put("security", "tls");
        JSONObject tlsSettings = new JSONObject();
        if (sni != null) tlsSettings.put("serverName", sni);
        tlsSettings.put("allowInsecure", false);
        // Networks not listed, including the default "tcp", add no extra settings, so the stream
        // has only network, security and `tlsSettings`.
        switch (network) {
            case "ws":
                JSONObject ws = new JSONObject();
                ws.put("path", path != null ? path : "/");
                if (host != null) ws.put("host", host);
                if (split != null && split.length() != 0) ws.put("enableMundoFragment", split);
                OutboundBuilder.applyMundoCa(ws, mundoCA);
                stream.put("wsSettings", ws);
                if (sni != null) OutboundBuilder.applyEchSettings(tlsSettings, sni, echMode, "tls");
                break;
            case "grpc":
                JSONObject grpc = new JSONObject();
                grpc.put("serviceName", serviceName != null ? serviceName : "node.example");
                OutboundBuilder.applyMundoCa(grpc, mundoCA);
                stream.put("grpcSettings", grpc);
                break;
            case "mundordp":
            case "mundosql":
                // `creds` is never null for these two networks, but an empty map still produces an
                // empty settings object under the matching key.
                if (creds != null) {
                    String key = "";
                    if (network.equals("mundordp")) key = "mundordpSettings";
                    else if (network.equals("mundosql")) key = "mundosqlSettings";
                    JSONObject obj = new JSONObject();
                    for (Map.Entry entry : (Set<Map.Entry>) creds.entrySet()) {
                        obj.put((String) entry.getKey(), entry.getValue());
                    }
                    OutboundBuilder.applyMundoCa(obj, mundoCA);
                    stream.put(key, obj);
                }
                break;
            case "anyray":
                if (anyray != null) {
                    OutboundBuilder.applyMundoCa(anyray, mundoCA);
                    stream.put("anyraySettings", anyray);
                }
                break;
            case "mc1":
                JSONObject mc1 = new JSONObject();
                // ECH fields are written only with a server name, outside lite mode, and when
                // `echMode` is missing, empty, "always" or "once"; any other mode skips this
                // block.
                if (sni != null && !AppConfig.liteMode && (echMode == null || echMode.length() == 0 || echMode.equals("always") || echMode.equals("once"))) {
                    String dns = AppConfig.echDomain;
                    if (dns.length() == 0) dns = sni;
                    // The value is the ECH domain, or the SNI when that domain is empty, then "+"
                    // and `AppConfig.primaryDns`. For example, an empty `echDomain` with SNI
                    // "a.example" gives "a.example+" followed by the primary DNS setting.
                    tlsSettings.put("echConfigList", dns + "+" + AppConfig.primaryDns);
                    tlsSettings.put("echForceQuery", NodeLinkConverter.equalsNullSafe(echMode, "always") ? "full" : "half");
                }
                mc1.put("path", path != null ? path : "/");
                if (sni != null) {
                    mc1.put("host", sni);
                    OutboundBuilder.applyEchSettings(tlsSettings, sni, echMode, "tls");
                }
                if (cidr != null) mc1.put("cidrSegments", new JSONArray(cidr));
                if (streamMode != null && !StringHelper.isBlank(streamMode)) mc1.put("mode", streamMode);
                OutboundBuilder.applyMundoCa(mc1, mundoCA);
                stream.put("mc1Settings", mc1);
                break;
        }
        // Added after the switch so that the ECH entries written in the ws and mc1 branches are
        // included.
        stream.put("tlsSettings", tlsSettings);
        outbound.put("streamSettings", stream);
        Long expire = parseAsn1Time(uri.getQueryParameter("mundoCA"));
        return new OutboundEntry(nameRaw, outbound, groupName, uri, pingRaw, expire);
    }

    // Helper: hysteria config
    public static OutboundEntry buildHysteria(String groupName, Uri uri, String nameRaw, Integer pingRaw) {
        int port = uri.getPort();
        if (port == -1) port = 443;
        String mport = uri.getQueryParameter("mport");
        // The "mport" format is "start-end". For example, "20000-30000" replaces the port with a
        // value chosen by `randomIntInRange` for that range. If either bound does not parse as an
        // integer, the link's port is kept.
        if (mport != null) {
            Integer start = NumberUtils.parseIntOrNull(StringHelper.substringBefore(mport, '-'));
            Integer end = NumberUtils.parseIntOrNull(StringHelper.substringAfter(mport, '-'));
            if (start != null && end != null) {
                // random port out of the "start-end" range
                IntRange range = new IntRange(start, end, 1);
                try {
                    // An `IllegalArgumentException` from the range pick is rethrown as
                    // `NoSuchElementException` with the same message.
                    port = NodeLinkConverter.randomIntInRange(range);
                } catch (IllegalArgumentException e) {
                    throw new NoSuchElementException(e.getMessage());
                }
            }
        }
        String address = lookupHostAlias(uri);
        if (address == null) address = "localhost";
        String auth = uri.getUserInfo();
        if (auth == null) auth = "";
        String sni = uri.getQueryParameter("sni");
        if (sni == null) {
            sni = uri.getHost();
            if (sni == null) sni = "localhost";
        }
        String obfs = uri.getQueryParameter("obfs");
        String obfsPassword = null;
        if (NodeLinkConverter.equalsNullSafe(obfs, "salamander")) {
            obfsPassword = uri.getQueryParameter("obfs-password");
        }
        // The settings map always has "auth", and gets "obfsPassword" second only when a
        // salamander password is present.
        KeyValue[] obfsPairs = obfsPassword != null ? new KeyValue[]{new KeyValue("obfsPassword", obfsPassword)} : new KeyValue[0];
        ArrayList settingsPairs = new ArrayList(2);
        settingsPairs.add(new KeyValue("auth", auth));
        if (obfsPairs.length > 0) {
            settingsPairs.ensureCapacity(settingsPairs.size() + obfsPairs.length);
            Collections.addAll(settingsPairs, obfsPairs);
        }
        Map hysteriaSettings = NodeLinkConverter.pairsToLinkedMap((KeyValue[]) settingsPairs.toArray(new KeyValue[settingsPairs.size()]));
        JSONObject obj = OutboundBuilder.buildSimpleOutbound("hysteria", address, port, sni, new KeyValue("hysteriaSettings", hysteriaSettings));
        return new OutboundEntry(nameRaw, obj, groupName, uri, pingRaw, null);
    }

    // Helper: tuic
    public static OutboundEntry buildTuic(String groupName, Uri uri, String nameRaw, Integer pingRaw) throws UnsupportedEncodingException {
        int port = uri.getPort();
        if (port == -1) port = 443;
        String userInfo = uri.getUserInfo();
        if (userInfo == null) userInfo = "";
        // The uuid is the text before the first colon. For example, "abc:pw" gives uuid "abc".
        String uuid = StringHelper.substringBefore(userInfo, ':');
        int colonIndex = StringHelper.lastIndexOfFrom(userInfo, ':', 6);
        String password = "";
        // The password is everything after the colon located by `lastIndexOfFrom`, and stays ""
        // when it returns -1.
        if (colonIndex != -1) {
            password = userInfo.substring(colonIndex + 1, userInfo.length());
        }
        String address = lookupHostAlias(uri);
        if (address == null) address = "localhost";
        String sni = uri.getQueryParameter("sni");
        if (sni == null) {
            sni = uri.getHost();
            if (sni == null) sni = "localhost";
        }
        Map tuicSettings = NodeLinkConverter.pairsToLinkedMap(new KeyValue("uuid", uuid), new KeyValue("password", password));
        JSONObject outbound = OutboundBuilder.buildSimpleOutbound("tuic", address, port, sni, new KeyValue("tuicSettings", tuicSettings));
        return new OutboundEntry(nameRaw, outbound, groupName, uri, pingRaw, null);
    }

    // Helper: JATP config
    public static OutboundEntry buildJatp(String groupName, String name, Uri uri, Integer ping) throws JSONException {
        String address = lookupHostAlias(uri);
        if (address == null) address = "localhost";
        String id = uri.getUserInfo();
        if (id == null) id = "";
        String network = uri.getQueryParameter("type");
        if (network == null) network = "ws";
        String tls = uri.getQueryParameter("security");
        // Unlike `buildVless`, a missing "security" parameter defaults to "tls" here, not "".
        if (tls == null) tls = "tls";
        String sni = uri.getQueryParameter("sni");
        if (sni == null) {
            sni = uri.getQueryParameter("peer");
            if (sni == null) {
                sni = uri.getQueryParameter("host");
                if (sni == null) sni = address;
            }
        }
        String fp = uri.getQueryParameter("fp");
        if (fp == null) fp = "chrome";
        JSONObject anyray = network.equals("anyray") ? parseAnyrayConfig(new CallableRef(1, uri, Uri.class, "getQueryParameter", "getQueryParameter(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 6)) : null;
        int port = uri.getPort();
        if (port == -1) port = 443;
        String scheme = uri.getScheme();
        if (scheme == null) scheme = "jatp";
        String enc = uri.getQueryParameter("encryption");
        if (enc == null) enc = "none";
        // The "endpoint_path" and "endpoint" parameters take precedence over "path" and "host"
        // respectively.
        String path = uri.getQueryParameter("endpoint_path");
        if (path == null) path = uri.getQueryParameter("path");
        String host = uri.getQueryParameter("endpoint");
        if (host == null) host = uri.getQueryParameter("host");
        String serviceName = uri.getQueryParameter("serviceName");
        String split = uri.getQueryParameter("split");
        String mundoCA = uri.getQueryParameter("mundoCA");
        ArrayMap creds;
        if (network.equals("mundordp")) {
            creds = buildCredentialsMap(new CallableRef(1, uri, Uri.class, "getQueryParameter", "getQueryParameter(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 7));
        } else if (network.equals("mundosql")) {
            creds = new ArrayMap<>();
            String username = uri.getQueryParameter("username");
            if (username != null) creds.put("username", username);
            String password = uri.getQueryParameter("password");
            if (password != null) creds.put("password", password);
        } else {
            creds = null;
        }
        String cidrParam = uri.getQueryParameter("cidr");
        String[] cidr = cidrParam != null ? StringHelper.splitChars(cidrParam, new char[]{','}).toArray(new String[0]) : null;
        String streamMode = uri.getQueryParameter("mode");
        String echMode = uri.getQueryParameter("echMode");

        // When "servername" is absent, it falls back to the SNI chain resolved above, so
        // `buildJatpOutbound` always receives a non-null server name.
        String serverName = uri.getQueryParameter("servername");
        if (serverName == null) serverName = sni; // fallback
        String publicKey = uri.getQueryParameter("pbk");
        String shortId = uri.getQueryParameter("sid");
        String flow = uri.getQueryParameter("flow");

        JSONObject config = OutboundBuilder.buildJatpOutbound(address, port, id, network, tls, sni, scheme, fp, enc, path, host, serviceName, split, mundoCA, creds, cidr, streamMode, echMode, serverName, publicKey, shortId, flow, anyray);
        return new OutboundEntry(name, config, groupName, uri, ping, parseAsn1Time(uri.getQueryParameter("mundoCA")));
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
