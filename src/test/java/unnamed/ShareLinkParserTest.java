package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.util.Base64;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareLinkParserTest {
    static Object at(Object value, String path) throws JSONException {
        for (String key : path.split("\\.")) {
            value = value instanceof JSONArray ? ((JSONArray) value).get(Integer.parseInt(key)) : ((JSONObject) value).get(key);
        }
        return value;
    }

    /** Parses the link and compares the outbound JSON at each path with the value after it. */
    static OutboundEntry check(ShareLinkParser parser, String link, String... pathsAndValues) throws JSONException {
        OutboundEntry entry = parser.parseLink(Uri.parse(link), "group");
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            assertEquals(link + " " + pathsAndValues[i], pathsAndValues[i + 1], String.valueOf(at(entry.config, pathsAndValues[i])));
        }
        return entry;
    }

    static String base64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }

    static ShareLinkParser byScheme(String link) {
        switch (Uri.parse(link).getScheme()) {
            case "hysteria2": return ShareLinkParser.hysteria;
            case "ss": return ShareLinkParser.shadowsocks;
            case "socks5": return ShareLinkParser.socks;
            case "trojan": case "anytls": return ShareLinkParser.trojan;
            case "tuic": return ShareLinkParser.tuic;
            case "vless": return ShareLinkParser.jatp;
            default: return ShareLinkParser.vmess;
        }
    }

    static final String SERVER = "settings.servers.0.";
    static final String VNEXT = "settings.vnext.0.";

    @Test
    public void parsesEveryKindOfLink() throws Exception {
        OutboundEntry hy = check(ShareLinkParser.hysteria, "hysteria2://pass@h.example:443?sni=s.example&mport=5000-5002&obfs=salamander&obfs-password=op#Hy+2",
                "protocol", "hysteria", "streamSettings.network", "hysteria", "streamSettings.tlsSettings.serverName", "s.example",
                "streamSettings.hysteriaSettings.auth", "pass", "streamSettings.hysteriaSettings.obfsPassword", "op");
        int port = (Integer) at(hy.config, SERVER + "port");
        assertTrue(port >= 5000 && port <= 5002);
        assertEquals("Hy 2", hy.name);
        assertEquals("group", hy.tag);

        check(ShareLinkParser.shadowsocks, "ss://aes-128-gcm:pw@s.example:8388#SS",
                SERVER + "method", "aes-128-gcm", SERVER + "password", "pw", SERVER + "port", "8388");
        check(ShareLinkParser.shadowsocks, "ss://" + base64("chacha20-ietf-poly1305:p/w+?") + "@s.example:8389#B",
                SERVER + "method", "chacha20-ietf-poly1305", SERVER + "password", "p/w+?", SERVER + "port", "8389");
        check(ShareLinkParser.shadowsocks, "ss://" + base64("aes-256-gcm:pw@s.example:8388") + "#W",
                SERVER + "address", "s.example", SERVER + "method", "aes-256-gcm", SERVER + "port", "8388");
        check(ShareLinkParser.shadowsocks, "ss://" + base64("aes-128-gcm:pw") + "@s.example:8388?plugin=obfs-local%3Bobfs%3Dhttp%3Bobfs-host%3Dcdn.example",
                "streamSettings.network", "tcp", "streamSettings.tcpSettings.header.request.headers.Host.0", "cdn.example");
        check(ShareLinkParser.shadowsocks, "ss://" + base64("aes-128-gcm:pw") + "@s.example:8388?plugin=v2ray-plugin%3Btls%3Bhost%3Dw.example%3Bpath%3D%2Fws",
                "streamSettings.network", "ws", "streamSettings.security", "tls", "streamSettings.wsSettings.host", "w.example", "streamSettings.wsSettings.path", "/ws",
                "streamSettings.tlsSettings.allowInsecure", "false");

        check(ShareLinkParser.socks, "socks5://u:p@k.example:1080#S", SERVER + "users.0.user", "u", SERVER + "users.0.pass", "p");
        assertFalse(((JSONObject) at(check(ShareLinkParser.socks, "socks://k.example:1080").config, "settings.servers.0")).has("users"));

        check(ShareLinkParser.trojan, "trojan://pw@t.example:443?type=ws&sni=t.example&path=%2Fp&host=h.example&split=1-3",
                "protocol", "trojan", SERVER + "password", "pw", "streamSettings.wsSettings.host", "h.example",
                "streamSettings.wsSettings.enableMundoFragment", "1-3", "streamSettings.tlsSettings.echForceQuery", "half",
                "streamSettings.tlsSettings.allowInsecure", "false");
        check(ShareLinkParser.trojan, "trojan://pw@t.example?type=grpc&serviceName=svc", "streamSettings.grpcSettings.serviceName", "svc");
        check(ShareLinkParser.trojan, "trojan://pw@t.example?type=mc1&sni=t.example&cidr=1.0.0.0/8,2.0.0.0/8&mode=m&echMode=always",
                "streamSettings.mc1Settings.host", "t.example", "streamSettings.mc1Settings.cidrSegments.1", "2.0.0.0/8",
                "streamSettings.mc1Settings.mode", "m", "streamSettings.tlsSettings.echForceQuery", "full");
        check(ShareLinkParser.trojan, "trojan://pw@t.example?type=mundordp&username=u&host=rh&certificateFingerprint=fp",
                "streamSettings.mundordpSettings.host", "rh", "streamSettings.mundordpSettings.certificateFingerprint", "fp");

        check(ShareLinkParser.tuic, "tuic://uid:pa%25ss@u.example?sni=u.example",
                "protocol", "tuic", "streamSettings.tuicSettings.uuid", "uid", "streamSettings.tuicSettings.password", "pa%ss");

        check(ShareLinkParser.jatp, "jatp://id@j.example?type=ws&sni=j.example&path=/w",
                "protocol", "jatp", VNEXT + "users.0.id", "id", "streamSettings.security", "tls", "streamSettings.tlsSettings.serverName", "j.example",
                "streamSettings.tlsSettings.allowInsecure", "false");
        check(ShareLinkParser.jatp, "vless://id@v.example?type=tcp&security=reality&sni=v.example&pbk=KEY&sid=ab&flow=xtls-rprx-vision",
                "protocol", "vless", VNEXT + "users.0.flow", "xtls-rprx-vision", "streamSettings.realitySettings.publicKey", "KEY",
                "streamSettings.realitySettings.shortId", "ab");

        String json = "{\"ps\":\"M\",\"add\":\"m.example\",\"port\":\"8443\",\"id\":\"id\",\"net\":\"ws\",\"host\":\"hh\",\"path\":\"/v\",\"tls\":\"tls\"}";
        assertEquals("M", check(ShareLinkParser.vmess, "vmess://" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP),
                "protocol", "vmess", VNEXT + "port", "8443", VNEXT + "users.0.security", "auto", "streamSettings.wsSettings.host", "hh").name);
        check(ShareLinkParser.vmess, "vmess://id@m.example:443?type=grpc&security=tls&serviceName=s&mode=multi",
                VNEXT + "address", "m.example", "streamSettings.grpcSettings.serviceName", "s", "streamSettings.grpcSettings.multiMode", "true");
    }

    @Test
    public void clashLinksParseBackIntoTheSameNodes() throws Exception {
        String yaml = "proxies:\n"
                + "  - name: ss node\n    type: ss\n    server: s.example\n    port: 8388\n    cipher: aes-128-gcm\n    password: \"p/w+\"\n"
                + "    plugin: v2ray-plugin\n    plugin-opts:\n      tls: true\n      host: w.example\n"
                + "  - {name: tr, type: trojan, server: t.example, port: 2, password: pw, sni: t.example, network: ws, ws-opts: {path: /p}}\n"
                + "  - {name: vl, type: vless, server: v.example, port: 3, uuid: id-1, network: grpc, grpc-opts: {grpc-service-name: svc}, reality-opts: {public-key: KEY, short-id: ab}}\n"
                + "  - {name: vm, type: vmess, server: m.example, port: 4, uuid: id-2, network: ws, tls: true, ws-opts: {path: /v, headers: {Host: hh}}}\n"
                + "  - {name: hy, type: hysteria2, server: h.example, port: 5, password: pass, obfs: salamander, obfs-password: op}\n"
                + "  - {name: tu, type: tuic, server: u.example, port: 6, uuid: uid, password: \"pa%ss\"}\n"
                + "  - {name: so, type: socks5, server: k.example, port: 7, username: u, password: p}\n"
                + "  - {name: at, type: anytls, server: a.example, port: 8, password: pw}\n";
        String[][] expected = {
                {SERVER, "s.example", "8388", SERVER + "password", "p/w+", "streamSettings.wsSettings.host", "w.example"},
                {SERVER, "t.example", "2", SERVER + "password", "pw", "streamSettings.wsSettings.path", "/p"},
                {VNEXT, "v.example", "3", "streamSettings.grpcSettings.serviceName", "svc", "streamSettings.realitySettings.publicKey", "KEY"},
                {VNEXT, "m.example", "4", VNEXT + "users.0.id", "id-2", "streamSettings.wsSettings.host", "hh"},
                {SERVER, "h.example", "5", "streamSettings.hysteriaSettings.auth", "pass", "streamSettings.hysteriaSettings.obfsPassword", "op"},
                {SERVER, "u.example", "6", "streamSettings.tuicSettings.uuid", "uid", "streamSettings.tuicSettings.password", "pa%ss"},
                {SERVER, "k.example", "7", SERVER + "users.0.user", "u", SERVER + "users.0.pass", "p"},
                {SERVER, "a.example", "8", "protocol", "anytls", SERVER + "password", "pw"}};
        JSONArray links = new JSONArray(NodeLinkConverter.convertClashToLinks(yaml));
        assertEquals(expected.length, links.length());
        for (int i = 0; i < expected.length; i++) {
            String[] e = expected[i];
            check(byScheme(links.getString(i)), links.getString(i), e[0] + "address", e[1], e[0] + "port", e[2], e[3], e[4], e[5], e[6]);
        }
    }

    @Test
    public void fallbackMeasuresThePing() throws Exception {
        String link;
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            link = "socks5://127.0.0.1:" + server.getLocalPort() + "#P";
            int ping = ShareLinkParser.socks.parseLinkWithPing(Uri.parse(link), "group").ping;
            assertTrue(ping >= 0);
        }
        assertEquals(-1, (int) ShareLinkParser.socks.parseLinkWithPing(Uri.parse(link), "group").ping);
        assertEquals(-1, (int) ShareLinkParser.vmess.parseLinkWithPing(Uri.parse(link.replace("socks5://", "vmess://id@")), "group").ping);
        assertNull(ShareLinkParser.vmess.parseLink(Uri.parse(link.replace("socks5://", "vmess://id@")), "group").ping);
    }

    @Test
    public void brokenLinksFailAsTheCodeLets() throws Exception {
        try {
            ShareLinkParser.vmess.parseLink(Uri.parse("vmess://not base64"), "group");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            ShareLinkParser.vmess.parseLink(Uri.parse("vmess://" + base64("{\"add\"")), "group");
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof JSONException);
        }
        // A broken anyray config is dropped and the link still parses.
        OutboundEntry entry = check(ShareLinkParser.trojan, "trojan://pw@t.example?type=anyray&anyray=" + base64("{x"), "streamSettings.network", "anyray");
        assertFalse(entry.config.getJSONObject("streamSettings").has("anyraySettings"));
        check(ShareLinkParser.trojan, "trojan://pw@t.example?type=anyray&anyray=" + base64("{\"k\":\"v\"}"), "streamSettings.anyraySettings.k", "v");
    }
}
