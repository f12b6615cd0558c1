/*
 * Turns the proxies list of a Clash-style YAML config into share links. convertClashToLinks first
 * parses the text into one ordered map per proxy, then reads fields through getStringOrEmpty,
 * getFirstNonEmpty and isTrueValue, and assembles each link with urlEncode and buildQuery. The
 * other methods are separate static helpers: a dependency check over component descriptors, a
 * segment walk, a channel wrapper, presized map and list builders, random ints from a range, stack
 * trace trimming used by throwUninitialized, reduce and filter over ValueArray, a files-dir lookup
 * with one retry, and tag prefixing. Apart from STATE_CLOSED, which findSegment returns, none of
 * these helpers reads or writes a static field.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.UninitializedPropertyAccessException;
import kotlin.coroutines.CoroutineContext;
import kotlin.random.Random;

public abstract class NodeLinkConverter {
    public static boolean enabled = false;
    /**
     * findSegment returns this marker instead of a Segment when a next link holds it, so callers
     * must test for it before treating the result as a segment.
     */
    public static final Symbol STATE_CLOSED = new Symbol(1, "CLOSED");
    public static final Symbol STATE_NONE = new Symbol(1, "NONE");
    public static final Symbol STATE_PENDING = new Symbol(1, "PENDING");
    public static final int[] MAGIC_NUMBERS = {325967443, 325967270, -1046965711};

    /** Appends or prepends parentheses so that those outside quotes are balanced. */
    public static String balanceParentheses(String str) {
        // depth is the count of '(' minus ')' seen outside quotes. A positive final value needs
        // that many ')' appended, and a negative one needs that many '(' prepended. Example: "f(a"
        // ends at 1 and becomes "f(a)", while "x))" ends at -2 and becomes "((x))".
        int depth = 0;
        char quote = '\0';
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // Only the quote character that opened a quoted run can close it, so a '"' inside
            // '...' is plain text. An unclosed quote leaves every later parenthesis uncounted.
            if (ch == '\'' || ch == '"') {
                if (quote == '\0') {
                    quote = ch;
                } else if (quote == ch) {
                    quote = '\0';
                }
            }
            if (quote == '\0') {
                if (ch == '(') {
                    depth++;
                } else if (ch == ')') {
                    depth--;
                }
            }
        }
        if (depth != 0) {
            // The buffer is sized for the original text plus one character per missing
            // parenthesis, so the appends and inserts below fit without growing it.
            StringBuilder sb = new StringBuilder(str.length() + Math.abs(depth));
            sb.append(str);
            for (; depth > 0; depth--) {
                sb.append(')');
            }
            for (; depth < 0; depth++) {
                // Each insert goes at index 0, so all the added '(' end up together at the very
                // start, before any original text.
                sb.insert(0, '(');
            }
            str = sb.toString();
        }
        return str;
    }

    /**
     * Two nulls are equal and a null never equals a non-null. Otherwise the first argument's own
     * equals decides.
     */
    public static boolean equalsNullSafe(Object obj, Object obj2) {
        if (obj == null) {
            return obj2 == null;
        }
        return obj.equals(obj2);
    }

    /**
     * A missing key and the "null"/"''" markers read as "" and so give false. The match ignores
     * case under Locale.ROOT, so "TRUE" and "On" count as true, while "y" or "enabled" do not.
     */
    public static boolean isTrueValue(Map<String, String> map, String str) {
        String lowerCase = getStringOrEmpty(map, str).toLowerCase(Locale.ROOT);
        switch (lowerCase) {
            case "true":
            case "1":
            case "yes":
            case "on":
                return true;
            default:
                return false;
        }
    }

    /**
     * The bounds are shown as a half-open interval: 5 and 5 give "Random range is empty: [5, 5).".
     */
    public static final String emptyRangeMessage(Comparable comparable, Comparable comparable2) {
        return "Random range is empty: [" + comparable + ", " + comparable2 + ").";
    }

    /**
     * Values are first filtered into a second LinkedHashMap, which keeps the caller's insertion
     * order and drops blank values and the literal "null". Link builders can therefore put
     * optional parameters unconditionally and let them vanish here. Keys are written as given;
     * only values pass through urlEncode. Example: {sni="a b", insecure="0", pbk=""} gives
     * "sni=a%20b&insecure=0".
     */
    public static String buildQuery(LinkedHashMap<String, String> linkedHashMap) {
        LinkedHashMap<String, String> linkedHashMap2 = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : linkedHashMap.entrySet()) {
            String value = entry.getValue();
            if (!StringHelper.isBlank(value) && !equalsNullSafe(value, "null")) {
                linkedHashMap2.put(entry.getKey(), entry.getValue());
            }
        }
        ArrayList<String> arrayList = new ArrayList<>(linkedHashMap2.size());
        for (Map.Entry<String, String> entry : linkedHashMap2.entrySet()) {
            String key = entry.getKey();
            String encoded = urlEncode(entry.getValue());
            arrayList.add(key + "=" + encoded);
        }
        return ListUtils.join(arrayList, "&", null, null, null, 62);
    }

    /** Reads the "proxies" section of a Clash YAML config and turns each entry into a share link. */
    public static ArrayList convertClashToLinks(String str) throws JSONException {
        // The conversion runs in two passes. This first pass walks the text line by line with an
        // indentation-driven state machine and fills proxies with one LinkedHashMap per list item.
        // The second pass below turns each map into at most one link. pendingKeys goes to
        // ClientUtils.flattenNode together with the current map and is cleared whenever a new item
        // starts.
        ArrayList proxies = new ArrayList<>();
        ArrayList pendingKeys = new ArrayList<>();
        Iterator lineIterator = StringHelper.splitLines(str).iterator();
        // A "proxies" key sets inProxies, and the next key/value line at or left of that key's
        // column clears it. proxiesIndent records that column. itemIndent records the column of
        // the first '-' item, and every later item must match it.
        boolean inProxies = false;
        int proxiesIndent = -1;
        int itemIndent = -1;
        LinkedHashMap currentProxy = null;
        while (lineIterator.hasNext()) {
            String line = (String) lineIterator.next();
            int length = line.length();
            Character quote = null;
            // strip a trailing comment: a '#' outside quotes that starts the line or follows whitespace
            for (int pos = 0; pos < length; pos++) {
                char ch = line.charAt(pos);
                if (quote != null) {
                    if (ch == quote.charValue()) {
                        quote = null;
                    }
                    continue;
                }
                if (ch == '\'' || ch == '"') {
                    quote = ch;
                    continue;
                }
                // Example: "server: a.com # main" is cut to "server: a.com ", but "pass: ab#c"
                // keeps its '#' because no whitespace comes before it.
                if (ch == '#' && (pos == 0 || Character.isWhitespace(line.charAt(pos - 1)))) {
                    line = line.substring(0, pos);
                    break;
                }
            }
            // Trailing whitespace is cut first so indentation can be measured on trimmedEnd, while
            // content is the trimmed text used for matching. Lines that are empty after comment
            // removal, or that still start with '#', are skipped.
            String trimmedEnd = StringHelper.trimEnd(line).toString();
            String content = StringHelper.trimStart(trimmedEnd).toString();
            if (content.length() == 0 || content.startsWith("#")) {
                continue;
            }
            String indentPart = trimmedEnd;
            int trimmedLength = trimmedEnd.length();
            // Indentation counts leading spaces only, and a tab stops the count, so tab-indented
            // lines get a smaller indent than they appear to have. Example: "    port: 443" gives
            // indent 4.
            for (int pos = 0; pos < trimmedLength; pos++) {
                if (trimmedEnd.charAt(pos) != ' ') {
                    indentPart = trimmedEnd.substring(0, pos);
                    break;
                }
            }
            int indent = indentPart.length();
            // Before the section is found, only a line whose key is exactly "proxies" matters, and
            // every other line is ignored. A null from splitKeyValue, meaning the line has no
            // key/value form, also counts as no match.
            if (!inProxies) {
                KeyValue keyValue = ClientUtils.splitKeyValue(content);
                String rawKey;
                String key;
                if (keyValue != null && (rawKey = (String) keyValue.first) != null) {
                    key = StringHelper.trimStart(rawKey).toString();
                } else {
                    key = null;
                }
                if (equalsNullSafe(key, "proxies")) {
                    proxiesIndent = indent;
                    inProxies = true;
                    continue;
                }
            }
            if (inProxies) {
                // A key/value line that is not a list item and sits at or left of the "proxies"
                // column ends the section. The continue consumes that line, so it is not itself
                // checked for a new "proxies" key.
                if (indent <= proxiesIndent && !content.startsWith("-") && ClientUtils.splitKeyValue(content) != null) {
                    inProxies = false;
                    continue;
                }
                // A '-' starts a new proxy only at the first item's column. Dashes at other
                // columns, such as nested lists, fall through to flattenNode as part of the
                // current proxy. The map joins proxies before its fields are read, so later lines
                // fill it in place.
                if (content.startsWith("-") && (itemIndent < 0 || indent == itemIndent)) {
                    if (itemIndent < 0) {
                        itemIndent = indent;
                    }
                    currentProxy = new LinkedHashMap<>();
                    proxies.add(currentProxy);
                    pendingKeys.clear();
                    String itemText = StringHelper.trimStart(content.substring(1)).toString();
                    // Flow style such as "- {name: a, type: ss}" is parsed whole by
                    // ClientUtils.parseMap. Block style such as "- name: a" sends the text after
                    // the dash to flattenNode with the dash's column as indent.
                    if (StringHelper.startsWith(itemText, "{") && StringHelper.endsWith(itemText, "}", false)) {
                        ClientUtils.parseMap(itemText, currentProxy, EmptyList.INSTANCE);
                        continue;
                    }
                    if (itemText.length() > 0) {
                        ClientUtils.flattenNode(itemText, indent, currentProxy, pendingKeys);
                    }
                    continue;
                }
                // Field lines that come after "proxies" but before the first item have no map to
                // go into and are dropped.
                if (currentProxy != null) {
                    ClientUtils.flattenNode(content, indent, currentProxy, pendingKeys);
                }
            }
        }
        // Each map yields at most one link, and links keep the order of the proxies. Maps with a
        // blank type, a blank server or port, an unknown type, or missing required fields add
        // nothing, so the result can be shorter than proxies.
        ArrayList links = new ArrayList<>();
        for (Object item : proxies) {
            Map map = (Map) item;
            String type = getStringOrEmpty(map, "type").toLowerCase(Locale.ROOT);
            String link = null;
            if (!StringHelper.isBlank(type)) {
                // The display name falls back to "node" and is URL-encoded once for the '#'
                // fragment. vmess instead puts the raw name inside its JSON.
                String name = getStringOrEmpty(map, "name");
                if (StringHelper.isBlank(name)) {
                    name = "node";
                }
                String encodedName = urlEncode(name);
                String server = getStringOrEmpty(map, "server");
                String port = getStringOrEmpty(map, "port");
                // The shared credential is taken from uuid, then password, then auth_str, in that
                // order. Most protocols below put it in the user part of the link.
                String credential = getStringOrEmpty(map, "uuid");
                if (StringHelper.isBlank(credential)) {
                    credential = getStringOrEmpty(map, "password");
                    if (StringHelper.isBlank(credential)) {
                        credential = getStringOrEmpty(map, "auth_str");
                    }
                }
                // server and port are copied into the authority verbatim. Only the tuic case adds
                // brackets around a server that contains ':'.
                if (!StringHelper.isBlank(server) && !StringHelper.isBlank(port)) {
                    String suffix = "";
                    switch (type) {
                        case "anytls": {
                            String sni = getStringOrEmpty(map, "sni");
                            if (StringHelper.isBlank(sni)) {
                                sni = getStringOrEmpty(map, "servername");
                            }
                            LinkedHashMap params = new LinkedHashMap<>();
                            if (!StringHelper.isBlank(sni)) {
                                // Leading '[' characters, and then trailing ']', are stripped so
                                // that a bracketed literal like "[2001:db8::1]" is tested as
                                // "2001:db8::1".
                                char[] brackets = {'['};
                                CharSequence withoutBracket = "";
                                int sniLength = sni.length();
                                for (int pos = 0; pos < sniLength; pos++) {
                                    char ch = sni.charAt(pos);
                                    boolean isBracket = false;
                                    for (char bracket : brackets) {
                                        if (ch == bracket) {
                                            isBracket = true;
                                            break;
                                        }
                                    }
                                    if (!isBracket) {
                                        withoutBracket = sni.subSequence(pos, sni.length());
                                        break;
                                    }
                                }
                                String host = StringHelper.trimEndChar(withoutBracket.toString(), ']');
                                List octets = StringHelper.splitChars(host, new char[]{'.'});
                                // IP literals are not sent as SNI
                                boolean isIpLiteral = false;
                                if (octets.size() == 4) {
                                    isIpLiteral = true;
                                    for (Object octet : octets) {
                                        Number number = NumberUtils.parseIntOrNull((String) octet);
                                        if (number == null || number.intValue() < 0 || number.intValue() >= 256) {
                                            isIpLiteral = false;
                                            break;
                                        }
                                    }
                                }
                                // IPv6-style test: once indexOfChar finds a ':', every character
                                // must be a hex digit, ':' or '.'. Each range bound is the
                                // character just past it (':' follows '9', 'g' follows 'f', 'G'
                                // follows 'F'). So "2001:db8::1" passes, and "host:443" fails on
                                // 'h'.
                                if (!isIpLiteral && StringHelper.indexOfChar(host, ':', 6) >= 0) {
                                    isIpLiteral = true;
                                    for (int pos = 0; pos < host.length(); pos++) {
                                        char ch = host.charAt(pos);
                                        if (ch != ':' && ch != '.'
                                                && ('0' > ch || ch >= ':')
                                                && ('a' > ch || ch >= 'g')
                                                && ('A' > ch || ch >= 'G')) {
                                            isIpLiteral = false;
                                            break;
                                        }
                                    }
                                }
                                if (!isIpLiteral) {
                                    // The value sent is the original sni, not the stripped host.
                                    params.put("sni", sni);
                                }
                            }
                            params.put("insecure", isTrueValue(map, "skip-cert-verify") ? "1" : "0");
                            String query = buildQuery(params);
                            String encodedCredential = urlEncode(credential);
                            StringBuilder sb = new StringBuilder("anytls://");
                            sb.append(encodedCredential);
                            sb.append("@");
                            sb.append(server);
                            sb.append(":");
                            StringBuilderHelper.appendAll(sb, port, "/?", query, "#");
                            link = sb.append(encodedName).toString();
                            break;
                        }
                        case "socks5":
                        case "socks": {
                            String username = getStringOrEmpty(map, "username");
                            String password = getStringOrEmpty(map, "password");
                            if (!StringHelper.isBlank(username)) {
                                suffix = urlEncode(username) + ":" + urlEncode(password) + "@";
                            }
                            link = "socks5://" + suffix + server + ":" + port + "#" + encodedName;
                            break;
                        }
                        case "trojan": {
                            // sni, or servername as a fallback, is written twice, as peer and as
                            // sni. type is added only for networks other than tcp. A tcp proxy
                            // without sni therefore gets an empty query, and the '?' is left out
                            // too.
                            LinkedHashMap params = new LinkedHashMap<>();
                            String sni = getStringOrEmpty(map, "sni");
                            if (StringHelper.isBlank(sni)) {
                                sni = getStringOrEmpty(map, "servername");
                            }
                            if (StringHelper.isBlank(sni)) {
                                sni = null;
                            }
                            if (sni != null) {
                                params.put("peer", sni);
                                params.put("sni", sni);
                            }
                            String network = getStringOrEmpty(map, "network");
                            if (StringHelper.isBlank(network)) {
                                network = "tcp";
                            }
                            if (!network.equals("tcp")) {
                                params.put("type", network);
                            }
                            // For ws, the path falls back from ws-path to path to "/". host comes
                            // from the first usable value among ws-host, host and Host, and is
                            // omitted if none is usable.
                            if (network.equals("ws")) {
                                String path = getStringOrEmpty(map, "ws-path");
                                if (StringHelper.isBlank(path)) {
                                    String plainPath = getStringOrEmpty(map, "path");
                                    path = StringHelper.isBlank(plainPath) ? "/" : plainPath;
                                }
                                params.put("path", path);
                                String host = getFirstNonEmpty(map, "ws-host", "host", "Host");
                                if (host != null) {
                                    params.put("host", host);
                                }
                            } else if (network.equals("grpc")) {
                                String serviceName = getStringOrEmpty(map, "grpc-serviceName");
                                if (StringHelper.isBlank(serviceName)) {
                                    serviceName = getStringOrEmpty(map, "serviceName");
                                }
                                if (StringHelper.isBlank(serviceName)) {
                                    serviceName = null;
                                }
                                if (serviceName != null) {
                                    params.put("serviceName", serviceName);
                                }
                            }
                            String query = buildQuery(params);
                            if (StringHelper.isBlank(query)) {
                                query = null;
                            }
                            if (query != null) {
                                suffix = "?".concat(query);
                            }
                            link = "trojan://" + urlEncode(credential) + "@" + server + ":" + port + suffix + "#" + encodedName;
                            break;
                        }
                        // A Shadowsocks link needs both cipher and password; otherwise link stays
                        // null and the proxy is skipped. The user part here is the encoded cipher
                        // and password, not the shared credential.
                        case "ss": {
                            String cipher = getStringOrEmpty(map, "cipher");
                            String password = getStringOrEmpty(map, "password");
                            if (!StringHelper.isBlank(cipher) && !StringHelper.isBlank(password)) {
                                byte[] bytes = (cipher + ":" + password).getBytes(StandardCharsets.UTF_8);
                                // Mapping '+' to '-' and '/' to '_' and
                                // dropping the '=' padding gives the URL-safe form of
                                // "cipher:password".
                                String urlSafe = StringHelper.replaceChar(Base64.encodeToString(bytes, Base64.NO_WRAP), '+', '-')
                                        .replace('/', '_');
                                // Example of the padding step: Base64 of the bytes "ab" is "YWI=",
                                // and trimming '=' leaves "YWI".
                                String userInfo = StringHelper.trimEndChar(urlSafe, '=');
                                String plugin = getStringOrEmpty(map, "plugin");
                                String pluginOptions;
                                // The plugin string is built unencoded and URL-encoded once at the
                                // end, so its ';' and '=' separators reach the query as %3B and
                                // %3D.
                                switch (plugin) {
                                    case "obfs":
                                    case "obfs-local": {
                                        // obfs gets a plugin parameter only when a host is found
                                        // in plugin-host, then obfs-host, then host. Without one,
                                        // the link has no plugin parameter at all.
                                        String pluginHost = getStringOrEmpty(map, "plugin-host");
                                        if (StringHelper.isBlank(pluginHost)) {
                                            pluginHost = getFirstNonEmpty(map, "obfs-host", "host");
                                            if (pluginHost == null) {
                                                pluginHost = "";
                                            }
                                        }
                                        if (!StringHelper.isBlank(pluginHost)) {
                                            pluginOptions = "obfs-local;obfs-host=".concat(pluginHost);
                                        } else {
                                            pluginOptions = null;
                                        }
                                        break;
                                    }
                                    case "v2ray-plugin": {
                                        // v2ray-plugin always gets a path, with "/" as the
                                        // default, so its option string is never just the plugin
                                        // name. Example: plugin-tls true, host "h.com" and no path
                                        // give "v2ray-plugin;tls;host=h.com;path=/".
                                        String[] initial = {"v2ray-plugin"};
                                        ArrayList options = new ArrayList<>(Arrays.asList(initial));
                                        if (isTrueValue(map, "plugin-tls")) {
                                            options.add("tls");
                                        }
                                        String pluginHost = getStringOrEmpty(map, "plugin-host");
                                        if (StringHelper.isBlank(pluginHost)) {
                                            pluginHost = getStringOrEmpty(map, "host");
                                        }
                                        if (StringHelper.isBlank(pluginHost)) {
                                            pluginHost = null;
                                        }
                                        if (pluginHost != null) {
                                            options.add("host=".concat(pluginHost));
                                        }
                                        String pluginPath = getStringOrEmpty(map, "plugin-path");
                                        if (StringHelper.isBlank(pluginPath)) {
                                            String plainPath = getStringOrEmpty(map, "path");
                                            pluginPath = StringHelper.isBlank(plainPath) ? "/" : plainPath;
                                        }
                                        options.add("path=" + pluginPath);
                                        pluginOptions = ListUtils.join(options, ";", null, null, null, 62);
                                        break;
                                    }
                                    // Any other plugin value, including an absent one, adds no
                                    // plugin parameter.
                                    default:
                                        pluginOptions = null;
                                        break;
                                }
                                if (pluginOptions != null) {
                                    suffix = "?plugin=" + urlEncode(pluginOptions);
                                }
                                link = "ss://" + userInfo + "@" + server + ":" + port + suffix + "#" + encodedName;
                            }
                            break;
                        }
                        // tuic fills defaults for alpn (h3), congestion_control (cubic) and
                        // udp-relay-mode (native), so these three parameters are always present.
                        // The last two are read from a hyphenated key first and then from an
                        // underscored key.
                        case "tuic": {
                            LinkedHashMap params = new LinkedHashMap<>();
                            String sni = getStringOrEmpty(map, "sni");
                            if (StringHelper.isBlank(sni)) {
                                sni = getStringOrEmpty(map, "servername");
                            }
                            if (StringHelper.isBlank(sni)) {
                                sni = null;
                            }
                            if (sni != null) {
                                params.put("sni", sni);
                            }
                            String alpn = getStringOrEmpty(map, "alpn");
                            if (StringHelper.isBlank(alpn)) {
                                alpn = "h3";
                            }
                            params.put("alpn", alpn);
                            String congestion = getStringOrEmpty(map, "congestion-controller");
                            if (StringHelper.isBlank(congestion)) {
                                congestion = getStringOrEmpty(map, "congestion_control");
                            }
                            if (StringHelper.isBlank(congestion)) {
                                congestion = "cubic";
                            }
                            params.put("congestion_control", congestion);
                            String relayMode = getStringOrEmpty(map, "udp-relay-mode");
                            if (StringHelper.isBlank(relayMode)) {
                                relayMode = getStringOrEmpty(map, "udp_relay_mode");
                            }
                            if (StringHelper.isBlank(relayMode)) {
                                relayMode = "native";
                            }
                            params.put("udp-relay-mode", relayMode);
                            // Unlike anytls and hysteria2, insecure is written here only when it
                            // is true.
                            if (isTrueValue(map, "skip-cert-verify") || isTrueValue(map, "allow-insecure")) {
                                params.put("insecure", "1");
                            }
                            // The link carries two secrets. The shared credential (uuid first) is
                            // the user, and the password field is the password, falling back to
                            // the credential. A proxy that has only a password therefore repeats
                            // it on both sides of the ':'.
                            String password = getStringOrEmpty(map, "password");
                            if (StringHelper.isBlank(password)) {
                                password = credential;
                            }
                            // With no credential at all, the case ends with link still null.
                            if (StringHelper.isBlank(credential)) {
                                break;
                            }
                            // A server containing ':' is wrapped in brackets so the port separator
                            // stays unambiguous: "2001:db8::1" becomes "[2001:db8::1]". A value
                            // that already starts with '[' is left alone.
                            if (StringHelper.containsChar(server, ':') && !server.startsWith("[")) {
                                server = "[" + server + "]";
                            }
                            String query = buildQuery(params);
                            String encodedCredential = urlEncode(credential);
                            String encodedPassword = urlEncode(password);
                            StringBuilder sb = new StringBuilder("tuic://");
                            sb.append(encodedCredential);
                            sb.append(":");
                            sb.append(encodedPassword);
                            sb.append("@");
                            StringBuilderHelper.appendAll(sb, server, ":", port, "?");
                            link = StringBuilderHelper.appendAllAndBuild(sb, query, "#", encodedName);
                            break;
                        }
                        // type and encryption=none are always present. They are followed by the
                        // network parameters, sni, security, fp and flow, in that insertion order,
                        // which buildQuery keeps.
                        case "vless": {
                            LinkedHashMap params = new LinkedHashMap<>();
                            String network = getStringOrEmpty(map, "network");
                            if (StringHelper.isBlank(network)) {
                                network = "tcp";
                            }
                            params.put("type", network);
                            params.put("encryption", "none");
                            if (network.equals("ws")) {
                                String path = getStringOrEmpty(map, "ws-path");
                                if (StringHelper.isBlank(path)) {
                                    String plainPath = getStringOrEmpty(map, "path");
                                    path = StringHelper.isBlank(plainPath) ? "/" : plainPath;
                                }
                                params.put("path", path);
                                String host = getFirstNonEmpty(map, "ws-host", "host", "Host");
                                if (host != null) {
                                    params.put("host", host);
                                }
                            } else if (network.equals("grpc")) {
                                String serviceName = getStringOrEmpty(map, "grpc-serviceName");
                                if (StringHelper.isBlank(serviceName)) {
                                    serviceName = getStringOrEmpty(map, "serviceName");
                                }
                                // serviceName may be empty here, in which case buildQuery drops it
                                // while mode=multi stays.
                                params.put("serviceName", serviceName);
                                params.put("mode", "multi");
                            }
                            String sni = getStringOrEmpty(map, "sni");
                            if (StringHelper.isBlank(sni)) {
                                sni = getStringOrEmpty(map, "servername");
                            }
                            if (!StringHelper.isBlank(sni)) {
                                params.put("sni", sni);
                            }
                            // Reality is chosen when reality-pbk is set or security equals
                            // "reality"; pbk and sid are then copied, and blank ones are dropped
                            // later by buildQuery. Otherwise the tls flag picks security=tls or
                            // security=none.
                            if (StringHelper.isBlank(getStringOrEmpty(map, "reality-pbk"))
                                    && !getStringOrEmpty(map, "security").equals("reality")) {
                                if (isTrueValue(map, "tls")) {
                                    params.put("security", "tls");
                                } else {
                                    params.put("security", "none");
                                }
                            } else {
                                params.put("security", "reality");
                                params.put("pbk", getStringOrEmpty(map, "reality-pbk"));
                                params.put("sid", getStringOrEmpty(map, "reality-sid"));
                            }
                            String fingerprint = getStringOrEmpty(map, "client-fingerprint");
                            if (StringHelper.isBlank(fingerprint)) {
                                fingerprint = getStringOrEmpty(map, "fp");
                            }
                            if (!StringHelper.isBlank(fingerprint)) {
                                params.put("fp", fingerprint);
                            }
                            String flow = getStringOrEmpty(map, "flow");
                            if (!StringHelper.isBlank(flow) && !flow.equals("null") && !flow.equals("''")) {
                                params.put("flow", flow);
                            }
                            String query = buildQuery(params);
                            StringBuilder sb = new StringBuilder("vless://");
                            sb.append(urlEncode(credential));
                            sb.append("@");
                            sb.append(server);
                            sb.append(":");
                            StringBuilderHelper.appendAll(sb, port, "?", query, "#");
                            link = sb.append(encodedName).toString();
                            break;
                        }
                        case "vmess": {
                            // vmess puts its settings into a JSON object instead of a query
                            // string. The whole object is encoded with standard Base64; NO_WRAP
                            // keeps it on one line and the padding is kept. aid is fixed at 0 and
                            // type at "none".
                            String network = getStringOrEmpty(map, "network");
                            if (StringHelper.isBlank(network)) {
                                network = "tcp";
                            }
                            String tls = isTrueValue(map, "tls") ? "tls" : "";
                            String sni = getStringOrEmpty(map, "sni");
                            if (StringHelper.isBlank(sni)) {
                                sni = getStringOrEmpty(map, "servername");
                            }
                            String path;
                            // The JSON path field holds the gRPC service name for grpc and the
                            // WebSocket path for every other network. Empty values, like an empty
                            // host or sni, are written as "" rather than omitted.
                            if (network.equals("grpc")) {
                                path = getStringOrEmpty(map, "grpc-serviceName");
                                if (StringHelper.isBlank(path)) {
                                    path = getStringOrEmpty(map, "serviceName");
                                }
                            } else {
                                path = getStringOrEmpty(map, "ws-path");
                                if (StringHelper.isBlank(path)) {
                                    path = getStringOrEmpty(map, "path");
                                }
                            }
                            String host = getFirstNonEmpty(map, "ws-host", "host", "Host");
                            if (host == null) {
                                host = "";
                            }
                            // JSONObject.put declares JSONException, which is why this method
                            // declares it too.
                            JSONObject object = new JSONObject();
                            object.put("v", "2");
                            object.put("ps", name);
                            object.put("add", server);
                            object.put("port", port);
                            object.put("id", credential);
                            object.put("aid", 0);
                            String cipher = getStringOrEmpty(map, "cipher");
                            if (StringHelper.isBlank(cipher)) {
                                cipher = "auto";
                            }
                            object.put("scy", cipher);
                            object.put("net", network);
                            object.put("type", "none");
                            object.put("host", host);
                            object.put("path", path);
                            object.put("tls", tls);
                            object.put("sni", sni);
                            byte[] bytes = object.toString().getBytes(StandardCharsets.UTF_8);
                            link = "vmess://" + Base64.encodeToString(bytes, Base64.NO_WRAP);
                            break;
                        }
                        case "hysteria2":
                        case "hy2": {
                            LinkedHashMap params = new LinkedHashMap<>();
                            String sni = getStringOrEmpty(map, "sni");
                            if (StringHelper.isBlank(sni)) {
                                sni = getStringOrEmpty(map, "servername");
                            }
                            if (StringHelper.isBlank(sni)) {
                                sni = null;
                            }
                            if (sni != null) {
                                params.put("sni", sni);
                            }
                            String ports = getStringOrEmpty(map, "ports");
                            if (StringHelper.isBlank(ports)) {
                                ports = null;
                            }
                            if (ports != null) {
                                params.put("mport", ports);
                            }
                            if (getStringOrEmpty(map, "obfs").equals("salamander")) {
                                params.put("obfs", "salamander");
                                String obfsPassword = getStringOrEmpty(map, "obfs-password");
                                if (StringHelper.isBlank(obfsPassword)) {
                                    obfsPassword = null;
                                }
                                if (obfsPassword != null) {
                                    params.put("obfs-password", obfsPassword);
                                }
                            }
                            params.put("insecure", isTrueValue(map, "skip-cert-verify") ? "1" : "0");
                            String query = buildQuery(params);
                            StringBuilder sb = new StringBuilder("hysteria2://");
                            sb.append(urlEncode(credential));
                            sb.append("@");
                            sb.append(server);
                            sb.append(":");
                            StringBuilderHelper.appendAll(sb, port, "?", query, "#");
                            link = sb.append(encodedName).toString();
                            break;
                        }
                        // Types not listed leave link null, so the proxy adds nothing to the
                        // result.
                        default:
                            break;
                    }
                }
            }
            if (link != null) {
                links.add(link);
            }
        }
        return links;
    }

    /** Deletes the files below a directory (or the file itself); false if a directory cannot be listed. */
    public static boolean deleteRecursively(File file) {
        // Each child of a directory is handled first, and the directory itself is not deleted
        // here. If listFiles gives null because the listing failed, the call reports false without
        // touching anything.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return false;
            }
            boolean allDeleted = true;
            for (File child : files) {
                // The recursive call sits left of && so it runs for every child, even after an
                // earlier child failed. allDeleted only records whether every child reported true.
                if (deleteRecursively(child) && allDeleted) {
                    allDeleted = true;
                } else {
                    allDeleted = false;
                }
            }
            return allDeleted;
        }
        // The result of delete() is not checked, so a plain file, or a path that does not exist,
        // reports true.
        file.delete();
        return true;
    }

    /**
     * Checks that the components can be ordered without a cycle and that single-mode types have
     * one provider. The method returns nothing and only throws on failure. Nodes are grouped under
     * a DependencyKey made of the provided type and a flag that is true when descriptor.mode is
     * not 0.
     */
    public static void resolveDependencyOrder(ArrayList list) {
        HashMap map = new HashMap<>(list.size());
        int size = list.size();
        int processed = 0;
        int index = 0;
        while (index < size) {
            Object item = list.get(index);
            index++;
            ComponentDescriptor descriptor = (ComponentDescriptor) item;
            ComponentNode node = new ComponentNode(descriptor);
            for (DependencyType type : (Set<DependencyType>) descriptor.provides) {
                boolean isSingle = descriptor.mode == 0;
                DependencyKey key = new DependencyKey(type, !isSingle);
                if (!map.containsKey(key)) {
                    map.put(key, new HashSet<>());
                }
                Set providers = (Set) map.get(key);
                // A second provider for a key built with mode 0 is rejected at once with
                // IllegalArgumentException. Keys from any other mode may collect any number of
                // providers.
                if (!providers.isEmpty() && isSingle) {
                    throw new IllegalArgumentException("Multiple components provide " + type + ".");
                }
                providers.add(node);
            }
        }
        Iterator iterator = map.values().iterator();
        while (iterator.hasNext()) {
            for (ComponentNode node : (Set<ComponentNode>) iterator.next()) {
                for (DependencyRequirement requirement : (Set<DependencyRequirement>) node.descriptor.requirements) {
                    // Only requirements with mode 0 create edges. The key flag is true when
                    // requirement.kind is 2, so such a requirement matches providers registered
                    // with a non-zero mode. A requirement with no provider is skipped here rather
                    // than reported.
                    if (requirement.mode == 0) {
                        Set providers = (Set) map.get(new DependencyKey(requirement.type, requirement.kind == 2));
                        if (providers == null) {
                            continue;
                        }
                        for (ComponentNode provider : (Set<ComponentNode>) providers) {
                            // The edges point this way: the requiring node lists each provider in
                            // dependents, and each provider lists the requiring node in
                            // prerequisites. A provider therefore becomes ready only after every
                            // node that requires it has been processed.
                            node.dependents.add(provider);
                            provider.prerequisites.add(node);
                        }
                    }
                }
            }
        }
        // A node that provides several types sits in several sets. Collecting them into one
        // HashSet counts it once, since the same object is added each time.
        HashSet allNodes = new HashSet<>();
        for (Set providers : (Collection<Set>) map.values()) {
            allNodes.addAll(providers);
        }
        HashSet ready = new HashSet<>();
        for (ComponentNode node : (HashSet<ComponentNode>) allNodes) {
            if (node.prerequisites.isEmpty()) {
                ready.add(node);
            }
        }
        // Each round takes any ready node, counts it, and removes it from the prerequisites of the
        // nodes it lists as dependents. A node whose last prerequisite is removed becomes ready.
        // Nodes in a cycle never reach an empty set, so they are never counted.
        while (!ready.isEmpty()) {
            ComponentNode node = (ComponentNode) ready.iterator().next();
            ready.remove(node);
            processed++;
            for (ComponentNode dependent : (HashSet<ComponentNode>) node.dependents) {
                dependent.prerequisites.remove(node);
                if (dependent.prerequisites.isEmpty()) {
                    ready.add(dependent);
                }
            }
        }
        // Success requires the count to equal list.size(), and only nodes reached through the map
        // are counted.
        if (processed == list.size()) {
            return;
        }
        // The exception lists the descriptors that are still waiting on some node and are also
        // waited on by one, which includes every node of a cycle.
        ArrayList cycle = new ArrayList<>();
        for (ComponentNode node : (HashSet<ComponentNode>) allNodes) {
            if (!node.prerequisites.isEmpty() && !node.dependents.isEmpty()) {
                cycle.add(node.descriptor);
            }
        }
        throw new DependencyCycleException(1, "Dependency cycle detected: " + Arrays.toString(cycle.toArray()));
    }

    /**
     * Moves forward from segment until it reaches one whose id is at least the target and that is
     * not removed, creating missing segments on the way. Example: starting at id 3 with target 5,
     * it visits 4 and then 5, calling factory with id + 1 whenever a next link is empty.
     */
    public static final Object findSegment(Segment segment, long id, BinaryFunction factory) {
        while (segment.id < id || segment.isRemoved()) {
            Object next = segment.getNext();
            if (next == STATE_CLOSED) {
                return STATE_CLOSED;
            }
            Segment nextSegment = (Segment) next;
            if (nextSegment == null) {
                nextSegment = (Segment) factory.apply(segment.id + 1L, segment);
                // When casNext returns false, the new segment is discarded and the loop reads next
                // again from the same segment.
                if (!segment.casNext(nextSegment)) {
                    continue;
                }
                // If the current segment was marked removed while the new one was being linked,
                // remove() is called on it after linking.
                if (segment.isRemoved()) {
                    segment.remove();
                }
            }
            segment = nextSegment;
        }
        return segment;
    }

    /** Returns the first of the given keys whose trimmed value is not blank, "null" or "''". */
    public static String getFirstNonEmpty(Map<String, String> map, String... strArr) {
        // Keys are tried in the order given. Null values, the "null" and "''" markers and blank
        // text are all skipped. The result is null, not "", when no key qualifies, which is why
        // callers supply their own default.
        Iterator iterator = (strArr.length == 0 ? EmptyList.INSTANCE : Arrays.asList(strArr)).iterator();
        while (iterator.hasNext()) {
            String value = map.get((String) iterator.next());
            if (value == null) {
                continue;
            }
            String trimmed = StringHelper.trimStart(value).toString();
            if (trimmed.equals("null") || trimmed.equals("''")) {
                continue;
            }
            if (!StringHelper.isBlank(trimmed)) {
                return trimmed;
            }
        }
        return null;
    }

    /**
     * channelBase is returned unchanged for two combinations: i of 0, 1 or -2 with DROP_OLDEST,
     * and i of 0 or -3 with SUSPEND. Every other pair is wrapped in a new BufferedChannel with the
     * same arguments. Example: i = 1 with DROP_OLDEST returns the input, while i = 1 with SUSPEND
     * wraps it.
     */
    public static final Channel withBufferPolicy(ChannelBase channelBase, CoroutineContext bufferOverflowPolicy, int i, BufferMode bufferMode) {
        if ((i >= 0 && i < 2 || i == -2) && bufferMode == BufferMode.DROP_OLDEST
                || (i == 0 || i == -3) && bufferMode == BufferMode.SUSPEND) {
            return channelBase;
        }
        return new BufferedChannel(channelBase, bufferOverflowPolicy, i, bufferMode);
    }

    /**
     * A later pair with an equal key overwrites an earlier one. The map is presized through
     * hashMapCapacity so it holds all pairs without resizing.
     */
    public static HashMap pairsToHashMap(KeyValue... keyValueArr) {
        HashMap map = new HashMap<>(hashMapCapacity(keyValueArr.length));
        for (KeyValue keyValue : keyValueArr) {
            map.put(keyValue.first, keyValue.second);
        }
        return map;
    }

    /**
     * No arguments give the shared empty list, one gives a singleton, and more give an
     * unmodifiable view over Arrays.asList. None of the three accepts additions or removals.
     */
    public static List immutableListOf(Object... objArr) {
        int length = objArr.length;
        if (length != 0) {
            if (length != 1) {
                return Collections.unmodifiableList(Arrays.asList(objArr));
            }
            return Collections.singletonList(objArr[0]);
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Sizes a table so that n entries stay under the default 0.75 load factor. Counts below 3 get
     * n + 1 and larger ones get n / 0.75 + 1: 2 gives 3, 3 gives 5 and 12 gives 17. Counts from
     * 1073741824 up give Integer.MAX_VALUE, and a negative count is returned unchanged.
     */
    public static int hashMapCapacity(int i) {
        if (i < 0) {
            return i;
        }
        if (i < 3) {
            return i + 1;
        }
        if (i < 1073741824) {
            return (int) (i / 0.75F + 1.0F);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Pair order is kept by the LinkedHashMap. With no pairs, the shared EmptyMap.INSTANCE comes
     * back instead of a new map.
     */
    public static Map pairsToLinkedMap(KeyValue... keyValueArr) {
        if (keyValueArr.length > 0) {
            Map map = new LinkedHashMap<>(hashMapCapacity(keyValueArr.length));
            for (KeyValue keyValue : keyValueArr) {
                map.put(keyValue.first, keyValue.second);
            }
            return map;
        }
        return EmptyMap.INSTANCE;
    }

    /**
     * The range is inclusive, while Random.nextInt(from, until) excludes until, so the bound is
     * shifted by one. When last is below Integer.MAX_VALUE, 3..5 becomes nextInt(3, 6). When last
     * is the maximum, first is lowered instead and 1 is added: 10..MAX becomes nextInt(9, MAX) +
     * 1. Only the full int range falls back to plain nextInt().
     */
    public static final int randomIntInRange(IntRange intRange) {
        if (!intRange.isEmpty()) {
            int last = intRange.last;
            int first = intRange.first;
            if (last < Integer.MAX_VALUE) {
                last++;
                return Random.Default.nextInt(first, last);
            }
            if (first > Integer.MIN_VALUE) {
                first--;
                return Random.Default.nextInt(first, last) + 1;
            }
            return Random.Default.nextInt();
        }
        // An empty range is logged and gives 0 rather than an exception.
        ErrorLogger.log(intRange, "Cannot get random in empty range: ");
        return 0;
    }

    /** Drops the stack frames up to and including the last one of the given class. */
    public static void trimStackTrace(RuntimeException runtimeException, String str) {
        // If the class never appears, lastIndex goes from -1 to 0 and the trace is kept whole.
        // Example: frames [A, X, X, B] with class X keep only [B].
        StackTraceElement[] stackTrace = runtimeException.getStackTrace();
        int length = stackTrace.length;
        int lastIndex = -1;
        for (int i = 0; i < length; i++) {
            if (str.equals(stackTrace[i].getClassName())) {
                lastIndex = i;
            }
        }
        lastIndex++;
        runtimeException.setStackTrace(Arrays.copyOfRange(stackTrace, lastIndex, length));
    }

    /**
     * Multiplies, rotates left by 15 bits and multiplies again. Each product is taken in long and
     * cast back to int, which keeps the low 32 bits exactly as int overflow would.
     */
    public static int scrambleHash(int i) {
        return (int) (Integer.rotateLeft((int) (i * -862048943L), 15) * 461845907L);
    }

    /**
     * Calls binaryFunction with the subscribers in reverse order, second then first, and turns
     * anything it throws into FailedResult(e, false). COROUTINE_SUSPENDED from the function is
     * passed straight back; any other result goes to wrappedSubscriber.tryComplete.
     */
    public static final Object invokeSafely(WrappedSubscriber wrappedSubscriber, WrappedSubscriber wrappedSubscriber2, BinaryFunction binaryFunction) {
        try {
            Object result;
            try {
                FunctionChecks.checkArity(2, binaryFunction);
                result = binaryFunction.apply(wrappedSubscriber2, wrappedSubscriber);
            } catch (Throwable e) {
                result = new FailedResult(e, false);
            }
            Object outcome = CoroutineState.COROUTINE_SUSPENDED;
            if (result != outcome) {
                Object state = wrappedSubscriber.tryComplete(result);
                // Because outcome starts as COROUTINE_SUSPENDED, an UNSET state also returns that
                // value. A FailedResult state rethrows its cause, and any other state is returned
                // after LogTags.unwrap.
                if (state != LogTags.UNSET) {
                    if (state instanceof FailedResult) {
                        throw ((FailedResult) state).cause;
                    }
                    outcome = LogTags.unwrap(state);
                }
            }
            return outcome;
        } catch (Throwable th) {
            // Everything thrown, checked exceptions included, leaves through sneakyThrow as it is,
            // without being wrapped.
            throw sneakyThrow(th);
        }
    }

    /**
     * Example: "x" gives the message "lateinit property x has not been initialized". The frames of
     * this class are removed so the trace starts at the caller.
     */
    public static void throwUninitialized(String str) {
        String message = "lateinit property " + str + " has not been initialized";
        UninitializedPropertyAccessException uninitializedException = new UninitializedPropertyAccessException(message);
        trimStackTrace(uninitializedException, NodeLinkConverter.class.getName());
        throw uninitializedException;
    }

    /**
     * URLEncoder uses form encoding, where a space becomes '+'; replacing that with %20 makes the
     * text fit for paths, queries and fragments. A literal '+' in the input is already %2B, so it
     * is unaffected: "my node+1" gives "my%20node%2B1". If encoding throws, the input comes back
     * unencoded.
     */
    public static String urlEncode(String str) {
        try {
            str = StringHelper.replace(URLEncoder.encode(str, "UTF-8"), "+", "%20");
        } catch (Exception e) {
        }
        return str;
    }

    /** Returns the trimmed value for the key, or "" when it is missing, "null" or "''". */
    public static String getStringOrEmpty(Map<String, String> map, String str) {
        // Only the "null" and "''" markers are turned into "", after trimStart. Any other present
        // value is returned as trimStart left it, and a missing key gives "".
        String value = map.get(str);
        if (value != null) {
            String trimmed = StringHelper.trimStart(value).toString();
            if (trimmed.equals("null") || trimmed.equals("''")) {
                trimmed = null;
            }
            if (trimmed != null) {
                return trimmed;
            }
        }
        return "";
    }

    /**
     * getFilesDir is asked twice, 100 ms apart. If both attempts give null, null is returned after
     * logging, so callers must handle a null directory.
     */
    public static File getSafeFilesDir(Context context) {
        File filesDir = context.getFilesDir();
        if (filesDir == null) {
            SystemClock.sleep(100L);
            File filesDir2 = context.getFilesDir();
            if (filesDir2 != null) {
                return filesDir2;
            }
            ErrorLogger.error("getFilesDir returned null twice.");
            return null;
        }
        return filesDir;
    }

    /**
     * Takes one or two arguments: a callback that must evaluate to a Function, and an optional
     * initial value. ascending sets the direction of the walk. The callback gets the accumulator,
     * the element, the index as a NumberValue and the array, and any ErrorValue aborts with null.
     */
    public static Value reduceArray(ValueArray valueArray, Scope scope, ArrayList arrayList, boolean ascending) {
        ArgumentChecks.requireMinArgs("reduce", 1, arrayList);
        ArgumentChecks.requireMaxArgs("reduce", 2, arrayList);
        Value callbackArg = (Value) arrayList.get(0);
        Value callback = ((ValuePreprocessor) scope.evaluator).evaluate(scope, callbackArg);
        if (callback instanceof Function) {
            Value accumulator;
            if (arrayList.size() == 2) {
                Value initialArg = (Value) arrayList.get(1);
                accumulator = ((ValuePreprocessor) scope.evaluator).evaluate(scope, initialArg);
                if (accumulator instanceof ErrorValue) {
                    ErrorLogger.warn("Failed to parse initial value");
                    return null;
                }
            } else {
                // Without an initial value, an empty array is an error. Otherwise the first
                // element in the walk direction becomes the seed, read without a hasValueAt check.
                if (valueArray.size() == 0) {
                    ErrorLogger.error("Empty array with no initial value error");
                    return null;
                }
                accumulator = null;
            }
            Function function = (Function) callback;
            int size = valueArray.size();
            // index and end are the first and last positions of the walk, and (end - index) * step
            // stays non-negative until index passes end in either direction. Example: size 3
            // descending with no initial value seeds from index 2, then visits 1 and 0. Size 1
            // with no initial value returns that element without calling the callback.
            int index = ascending ? 0 : size - 1;
            int end = ascending ? size - 1 : 0;
            int step = ascending ? 1 : -1;
            if (accumulator == null) {
                accumulator = valueArray.getValue(index);
                index += step;
            }
            for (; (end - index) * step >= 0; index += step) {
                // Positions without a value are skipped, so holes never reach the callback.
                if (valueArray.hasValueAt(index)) {
                    Value element = valueArray.getValue(index);
                    Double position = (double) index;
                    accumulator = function.apply(scope, Arrays.asList(new Value[]{accumulator, element, new NumberValue(position), valueArray}));
                    if (accumulator instanceof ErrorValue) {
                        ErrorLogger.error("Reduce operation failed");
                        return null;
                    }
                }
            }
            return accumulator;
        }
        ErrorLogger.warn("Callback should be a method");
        return null;
    }

    /**
     * Calls filterFunction with value, index and array for each position from indexIterator that
     * holds a value. A result whose asBoolean equals bool stops the walk at once and returns what
     * was gathered so far. When bool2 is set, only results whose asBoolean equals it are kept.
     * Kept entries store the callback's result, not the original value, at the original index, so
     * the output can be sparse.
     */
    public static ValueArray filterArray(ValueArray valueArray, Scope scope, Function filterFunction, Boolean bool, Boolean bool2) {
        ValueArray valueArray2 = new ValueArray();
        Iterator iterator = valueArray.indexIterator();
        while (iterator.hasNext()) {
            int index = (Integer) iterator.next();
            if (!valueArray.hasValueAt(index)) {
                continue;
            }
            Value value = valueArray.getValue(index);
            Double position = (double) index;
            Value result = filterFunction.apply(scope, Arrays.asList(new Value[]{value, new NumberValue(position), valueArray}));
            if (result.asBoolean().equals(bool)) {
                break;
            }
            if (bool2 != null && !result.asBoolean().equals(bool2)) {
                continue;
            }
            valueArray2.setValue(index, result);
        }
        return valueArray2;
    }

    /**
     * Puts a fixed prefix before the name and an '@' after it, so applyTagPrefix produces a tag of
     * three '@'-separated parts.
     */
    public static String makeTagPrefix(String str) {
        return "mundo@" + str + "@";
    }

    /**
     * The name "default_channel" is returned without a prefix. Any other name, including null
     * (which becomes the text "null"), gets the prefix built from str.
     */
    public static String applyTagPrefix(String str, String str2) {
        if (equalsNullSafe(str2, "default_channel")) {
            return str2;
        }
        return makeTagPrefix(str) + str2;
    }

    /**
     * The cast to T is unchecked and erased, so a checked exception passes the compiler without a
     * throws clause. The method never returns; its return type only lets callers write throw
     * sneakyThrow(th).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
