/*
 * Tests how clash-style YAML proxy lists become share links, and the helpers behind that
 * conversion. These include a small YAML reader that flattens nested options into dash-joined
 * keys, query building and URL encoding, and lenient string lookups. The same class exposes
 * generic helpers checked here as well: map and list builders, bounded random numbers, tag and
 * parenthesis utilities, and recursive deletion. Dependency ordering of components and array
 * reduce and filter over a script value model are covered too. Many helpers log failures instead
 * of throwing, so tests search ShadowLog for the message.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.NodeLinkConverter.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.UninitializedPropertyAccessException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NodeLinkConverterTest {
    /**
     * Ten proxies in block and flow style. The last has no server and is dropped, so nine links
     * come out. The "# comment" after "ss obfs" is stripped, while the quoted 'p#w' and the plain
     * h#p keep their # inside the password.
     */
    static final String YAML = """
    port: 7890
    proxies:
      - name: ss obfs # comment
        type: ss
        server: 1.2.3.4
        port: 8388
        cipher: aes-128-gcm
        password: pw
        plugin: obfs
        plugin-opts:
          mode: http
          host: bing.com
      - {name: ss-v2, type: ss, server: h.example, port: 443, cipher: aes-256-gcm, password: p2, plugin: v2ray-plugin, plugin-opts: {mode: websocket, tls: true, host: v.example, path: /ws}}
      - name: vm
        type: vmess
        server: vm.example
        port: 443
        uuid: u-1
        tls: true
        network: ws
        ws-opts:
          path: /p
          headers:
            Host: w.example
      - name: vl
        type: vless
        server: vl.example
        port: 443
        uuid: u-2
        servername: s.example
        client-fingerprint: chrome
        flow: xtls-rprx-vision
        reality-opts:
          public-key: PBK
          short-id: ab
      - name: tr
        type: trojan
        server: tr.example
        port: 443
        password: 'p#w'
        sni: t.example
        network: ws
        ws-opts:
          path: /t
      - name: tu
        type: tuic
        server: 2001:db8::1
        port: 443
        uuid: u-3
        password: tp
      - name: hy
        type: hysteria2
        server: hy.example
        port: 443
        password: h#p
        obfs: salamander
        obfs-password: op
        ports: 1000-2000
      - name: so
        type: socks5
        server: so.example
        port: 1080
        username: u
        password: p
      - name: at
        type: anytls
        server: at.example
        port: 443
        password: ap
        sni: 10.0.0.1
        skip-cert-verify: true
      - name: no server
        type: ss
        port: 1
    rules:
      - MATCH,DIRECT
    """;

    /**
     * True when any captured log message contains the text, wherever in the run it was logged.
     */
    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void convertsEachProxyType() throws Exception {
        // Links keep the order of the proxies.
        List links = convertClashToLinks(YAML);
        assertEquals(9, links.size());
        // obfs becomes obfs-local with its host. The whole plugin string is percent-encoded,
        // including the semicolons and the v2ray path.
        assertEquals("ss://YWVzLTEyOC1nY206cHc@1.2.3.4:8388?plugin=obfs-local%3Bobfs-host%3Dbing.com#ss%20obfs", links.get(0));
        assertEquals("ss://YWVzLTI1Ni1nY206cDI@h.example:443?plugin=v2ray-plugin%3Btls%3Bhost%3Dv.example%3Bpath%3D%2Fws#ss-v2", links.get(1));
        // The vmess link is an 8-character prefix followed by base64 JSON; substring(8) drops the
        // prefix before decoding.
        JSONObject vmess = new JSONObject(new String(Base64.decode(((String) links.get(2)).substring(8), 0), "UTF-8"));
        assertEquals("vm.example|443|u-1|ws|w.example|/p|tls", String.join("|", vmess.getString("add"), vmess.getString("port"),
                vmess.getString("id"), vmess.getString("net"), vmess.getString("host"), vmess.getString("path"), vmess.getString("tls")));
        // Reality options become security=reality with pbk and sid; vless also gets type=tcp and
        // encryption=none.
        assertEquals("vless://u-2@vl.example:443?type=tcp&encryption=none&sni=s.example&security=reality&pbk=PBK&sid=ab&fp=chrome&flow=xtls-rprx-vision#vl", links.get(3));
        // sni is copied into peer as well, and the # in the password is encoded as %23.
        assertEquals("trojan://p%23w@tr.example:443?peer=t.example&sni=t.example&type=ws&path=%2Ft#tr", links.get(4));
        // IPv6 servers are bracketed, and tuic gets fixed alpn, congestion control and relay mode.
        assertEquals("tuic://u-3:tp@[2001:db8::1]:443?alpn=h3&congestion_control=cubic&udp-relay-mode=native#tu", links.get(5));
        assertEquals("hysteria2://h%23p@hy.example:443?mport=1000-2000&obfs=salamander&obfs-password=op&insecure=0#hy", links.get(6));
        assertEquals("socks5://u:p@so.example:1080#so", links.get(7));
        // An IP address used as sni is left out, and skip-cert-verify becomes insecure=1 after a
        // "/" path.
        assertEquals("anytls://ap@at.example:443/?insecure=1#at", links.get(8));
    }

    @Test
    public void yamlAndQueryHelpers() {
        // unquote trims and then strips only matching quotes; mismatched quotes stay.
        ClientUtils.Companion cu = ClientUtils.Companion;
        assertEquals("a b", cu.unquote("  'a b' "));
        assertEquals("'x\"", cu.unquote("'x\""));
        // splitKeyValue splits at the first top-level colon and keeps the leading space of the
        // value. A colon inside quotes or brackets gives null.
        KeyValue<String, String> kv = ClientUtils.splitKeyValue("a: {b: c}");
        assertEquals("a", kv.first);
        assertEquals(" {b: c}", kv.second);
        assertNull(ClientUtils.splitKeyValue("'a:b'"));
        assertNull(ClientUtils.splitKeyValue("[a:b]"));
        // Commas inside braces or quotes do not split, and empty pieces are dropped.
        assertEquals(Arrays.asList("a", "{b, c}", "'d,e'"), cu.splitTopLevel("a, {b, c},, 'd,e',"));
        assertEquals(Arrays.asList("a", "b", "[c, d]"), cu.parseList("[a, 'b', [c, d]]"));
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // parseMap joins nested keys with "-", so ws-opts.path becomes ws-path and
        // ws-opts.headers.Host becomes ws-host. It drops null values and joins lists with commas.
        ClientUtils.parseMap("{ws-opts: {path: /x, headers: {Host: h}}, n: null, list: [1, 2], a: {b: c}}", map, EmptyList.INSTANCE);
        assertEquals("{ws-path=/x, ws-host=h, list=1,2, a-b=c}", map.toString());
        map.clear();
        ArrayList<IndentedKey> stack = new ArrayList<>();
        // Lines arrive one at a time with their indent, and the stack remembers open keys. The
        // deeper "- h3" and "- 'h2'" therefore append to alpn unquoted, giving "h3,h2". A list
        // item with an empty stack is ignored.
        ClientUtils.flattenNode("alpn:", 4, map, stack);
        ClientUtils.flattenNode("- h3", 6, map, stack);
        ClientUtils.flattenNode("- 'h2'", 6, map, stack);
        ClientUtils.flattenNode("opts: {k: v}", 4, map, stack);
        ClientUtils.flattenNode("x: [1, 2]", 4, map, stack);
        ClientUtils.flattenNode("- orphan", 4, map, new ArrayList<>());
        assertEquals("{alpn=h3,h2, opts-k=v, x=1,2}", map.toString());
        // A "null" value does not overwrite, so x ends as 3. With the last flag set, the
        // plugin-opts prefix is shortened to plugin.
        cu.putOption(map, Arrays.asList("x"), "3", false);
        cu.putOption(map, Arrays.asList("x"), "null", false);
        cu.putOption(map, Arrays.asList("plugin-opts", "mode"), "m", true);
        assertEquals("3", map.get("x"));
        assertEquals("m", map.get("plugin-mode"));

        LinkedHashMap<String, String> q = new LinkedHashMap<>();
        q.put("sni", "a b");
        q.put("x", " ");
        q.put("y", "null");
        q.put("p", "/?&");
        // Blank and "null" values are dropped, and values are percent-encoded with a space as %20
        // rather than +.
        assertEquals("sni=a%20b&p=%2F%3F%26", buildQuery(q));
        assertEquals("a%2Bb%20c", urlEncode("a+b c"));
        Map<String, String> m = new LinkedHashMap<>();
        m.put("q", "''");
        m.put("n", "null");
        m.put("s", "  v");
        m.put("t", "On");
        m.put("f", "0");
        // getStringOrEmpty trims and treats '' and "null" like a missing key. getFirstNonEmpty
        // returns the first key whose value is non-empty, or null.
        assertEquals("", getStringOrEmpty(m, "q"));
        assertEquals("", getStringOrEmpty(m, "n"));
        assertEquals("", getStringOrEmpty(m, "missing"));
        assertEquals("v", getStringOrEmpty(m, "s"));
        assertEquals("v", getFirstNonEmpty(m, "missing", "q", "n", "s", "t"));
        assertNull(getFirstNonEmpty(m, "q"));
        assertNull(getFirstNonEmpty(m));
        // "On" counts as true and "0" as false; a missing key is false.
        assertTrue(isTrueValue(m, "t"));
        assertFalse(isTrueValue(m, "f"));
        assertFalse(isTrueValue(m, "missing"));
    }

    @Test
    public void clashRules() throws Exception {
        // no proxies key, an item without type, a tuic without credential and a top-level "-"
        // list style that ends at the next key
        String yaml = "proxies:\n- name: a\n  server: s\n  port: 1\n- {type: tuic, server: s, port: 1}\n"
                + "- type: SOCKS\n  server: s\n  port: 2\nrules: []\nproxies:\n- {type: socks, server: t, port: 3}\n";
        // Only the two socks items survive, both named "node" because they have no name. The type
        // match ignores case, and a later proxies block is read after the first.
        assertEquals(Arrays.asList("socks5://s:2#node", "socks5://t:3#node"), convertClashToLinks(yaml));
        // YAML without a proxies key gives an empty list, not an error.
        assertTrue(convertClashToLinks("port: 1\n").isEmpty());
    }

    @Test
    public void mapListRandomAndTextHelpers() throws Exception {
        Map hash = pairsToHashMap(new KeyValue<>("a", 1), new KeyValue<>("b", 2));
        assertEquals(2, hash.get("b"));
        // With no pairs, the shared EmptyMap.INSTANCE comes back. A repeated key keeps its first
        // position but takes the last value, giving {b=3, a=2}.
        assertSame(EmptyMap.INSTANCE, pairsToLinkedMap());
        Map linked = pairsToLinkedMap(new KeyValue<>("b", 1), new KeyValue<>("a", 2), new KeyValue<>("b", 3));
        assertEquals("{b=3, a=2}", linked.toString());
        // Capacity exceeds the element count (3 gives 5, 12 gives 17) and saturates at
        // Integer.MAX_VALUE.
        assertEquals(5, hashMapCapacity(3));
        assertEquals(17, hashMapCapacity(12));
        assertEquals(Integer.MAX_VALUE, hashMapCapacity(1 << 30));
        assertTrue(immutableListOf().isEmpty());
        assertEquals(Arrays.asList("a"), immutableListOf("a"));
        assertThrows(UnsupportedOperationException.class, () -> immutableListOf("a", "b").add("c"));

        // A one-value range returns that value. Ranges at the top of int and the full int range
        // must not overflow. The reversed range 3..1 returns 0 and logs instead of throwing.
        assertEquals(5, randomIntInRange(new IntRange(5, 5, 1)));
        for (int i = 0; i < 50; i++) {
            int r = randomIntInRange(new IntRange(1, 3, 1));
            assertTrue(r >= 1 && r <= 3);
            assertTrue(randomIntInRange(new IntRange(Integer.MAX_VALUE - 1, Integer.MAX_VALUE, 1)) >= Integer.MAX_VALUE - 1);
        }
        randomIntInRange(new IntRange(Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
        assertEquals(0, randomIntInRange(new IntRange(3, 1, 1)));
        assertTrue(logged("Cannot get random in empty range: 3..1"));

        // The owner and tag are joined behind a fixed prefix with "@", but "default_channel"
        // passes through unchanged.
        assertEquals("mundo@a@b", applyTagPrefix("a", "b"));
        assertEquals("default_channel", applyTagPrefix("a", "default_channel"));
        // A missing ")" is appended and a missing "(" is prepended. Parentheses inside quotes are
        // ignored, and ")(" is left as it is.
        assertEquals("f(a)", balanceParentheses("f(a"));
        assertEquals("((a))", balanceParentheses("a))"));
        assertEquals("'(' \")\"", balanceParentheses("'(' \")\""));
        assertEquals(")(", balanceParentheses(")("));
        // 0 maps to 0, and the value for 1 pins the mixing.
        assertEquals(0, scrambleHash(0));
        assertEquals(-1017931171, scrambleHash(1));

        // deleteRecursively returns true here. Afterwards "sub" still lists with no entries, so
        // the file inside is gone.
        File dir = Files.createTempDirectory("del").toFile();
        new File(dir, "sub").mkdir();
        assertTrue(new File(dir, "sub/f").createNewFile());
        assertTrue(deleteRecursively(dir));
        assertEquals(0, new File(dir, "sub").list().length);

        Context app = RuntimeEnvironment.getApplication();
        // getSafeFilesDir returns what getFilesDir gives; when that is null twice, it logs and
        // returns null.
        assertEquals(app.getFilesDir(), getSafeFilesDir(app));
        assertNull(getSafeFilesDir(new ContextWrapper(app) {
            @Override
            public File getFilesDir() {
                return null;
            }
        }));
        assertTrue(logged("getFilesDir returned null twice."));

        // The message follows Kotlin's lateinit wording. The top stack frame belongs to the
        // calling lambda, so the helper's own frame is not in the trace.
        UninitializedPropertyAccessException e = assertThrows(UninitializedPropertyAccessException.class,
                () -> throwUninitialized("node"));
        assertEquals("lateinit property node has not been initialized", e.getMessage());
        assertEquals(NodeLinkConverterTest.class.getName(), e.getStackTrace()[0].getClassName().replaceAll("\\$.*", ""));
    }

    /**
     * Descriptor that provides one type and requires another; the mode is passed through
     * unchanged.
     */
    static ComponentDescriptor component(Class provides, Class requires, int mode) {
        HashSet deps = new HashSet();
        deps.add(DependencyRequirement.required(requires));
        return new ComponentDescriptor(null, new HashSet(Arrays.asList(DependencyType.of(provides))), deps, 0, mode, null, new HashSet());
    }

    @Test
    public void componentRegistration() {
        // Library components mixed with one that provides String and requires ComponentId must
        // order without throwing.
        ArrayList list = new ArrayList(Arrays.asList(ClientUtils.Companion.createProxyComponent("lib", "1.0"),
                ClientUtils.Companion.createProxyComponent("kt", "2.2"),
                ClientUtils.Companion.createComponentWithContext("app", new ErrorLogger()),
                component(String.class, ComponentId.class, 0)));
        resolveDependencyOrder(list);

        // Two providers of the same type are rejected.
        IllegalArgumentException twice = assertThrows(IllegalArgumentException.class, () -> resolveDependencyOrder(
                new ArrayList(Arrays.asList(component(String.class, Integer.class, 0), component(String.class, Long.class, 0)))));
        assertEquals("Multiple components provide java.lang.String.", twice.getMessage());
        // String and Integer require each other, while Long only depends on the cycle, so the
        // message lists exactly two components.
        DependencyCycleException cycle = assertThrows(DependencyCycleException.class, () -> resolveDependencyOrder(
                new ArrayList(Arrays.asList(component(String.class, Integer.class, 0), component(Integer.class, String.class, 0),
                        component(Long.class, String.class, 0)))));
        assertTrue(cycle.getMessage().startsWith("Dependency cycle detected: [Component<[java.lang."));
        assertEquals(2, cycle.getMessage().split("Component<").length - 1);
    }

    /**
     * Reduce callback that appends a digit, acc * 10 + element. It returns an ErrorValue when acc
     * is not a number.
     */
    static final Function DIGITS = new Function("digits") {
        @Override
        public Value apply(Scope scope, List args) {
            Value acc = (Value) args.get(0);
            if (!(acc instanceof NumberValue)) {
                return new ErrorValue("not a number");
            }
            return new NumberValue(((NumberValue) acc).value * 10 + ((NumberValue) args.get(1)).value);
        }
    };

    /**
     * Unwraps a NumberValue; any other value throws ClassCastException.
     */
    static double number(Value value) {
        return ((NumberValue) value).value;
    }

    @Test
    public void scriptFunctions() {
        Scope scope = new Scope();
        List none = new ArrayList();
        // The first argument selects the result: 0 and unknown codes give DEFAULT_VALUE, 2 returns
        // the function itself, and 3 returns the number 0.
        assertSame(Value.DEFAULT_VALUE, new ValueFunction(0, "a").apply(scope, none));
        ValueFunction self = new ValueFunction(2, "b");
        assertSame(self, self.apply(scope, none));
        assertEquals(0.0, number(new ValueFunction(3, "c").apply(scope, none)), 0);
        assertSame(Value.DEFAULT_VALUE, new ValueFunction(9, "d").apply(scope, none));

        // Index 1 stays a hole, so the array has size 3 and reduce skips the hole.
        ValueArray array = new ValueArray();
        array.setValue(0, new NumberValue(1));
        array.setValue(2, new NumberValue(3));
        // Without a seed the first element starts the accumulator: forward, 1 then 3 gives 13, and
        // backward gives 31. Seeded with 5, forward runs 5, 51, 513 and backward runs 5, 53, 531.
        assertEquals(13, number(reduceArray(array, scope, new ArrayList(Arrays.asList(DIGITS)), true)), 0);
        assertEquals(31, number(reduceArray(array, scope, new ArrayList(Arrays.asList(DIGITS)), false)), 0);
        assertEquals(513, number(reduceArray(array, scope, new ArrayList(Arrays.asList(DIGITS, new NumberValue(5))), true)), 0);
        assertEquals(531, number(reduceArray(array, scope, new ArrayList(Arrays.asList(DIGITS, new NumberValue(5))), false)), 0);

        // Each failure logs and returns null: a callback that is not a function, an empty array
        // with no seed, an ErrorValue seed, and a callback that fails because the DEFAULT_VALUE
        // seed is not a number.
        assertNull(reduceArray(array, scope, new ArrayList(Arrays.asList(new NumberValue(1))), true));
        assertTrue(logged("Callback should be a method"));
        assertNull(reduceArray(new ValueArray(), scope, new ArrayList(Arrays.asList(DIGITS)), true));
        assertTrue(logged("Empty array with no initial value error"));
        assertNull(reduceArray(array, scope, new ArrayList(Arrays.asList(DIGITS, new ErrorValue("x"))), true));
        assertTrue(logged("Failed to parse initial value"));
        assertNull(reduceArray(array, scope, new ArrayList(Arrays.asList(DIGITS, Value.DEFAULT_VALUE)), true));
        assertTrue(logged("Reduce operation failed"));
        // An argument list shorter than one or longer than two throws.
        assertThrows(IllegalArgumentException.class, () -> reduceArray(array, scope, new ArrayList(), true));
        assertThrows(IllegalArgumentException.class, () -> reduceArray(array, scope,
                new ArrayList(Arrays.asList(DIGITS, DIGITS, DIGITS)), true));

        // The array is now [1, hole, 3, 0, 4].
        array.setValue(3, new NumberValue(0));
        array.setValue(4, new NumberValue(4));
        Function element = new Function("element") {
            @Override
            public Value apply(Scope scope, List args) {
                return (Value) args.get(0);
            }
        };
        // With TRUE in the last slot, rejected elements become holes and positions are kept. The
        // size stays 5, and the 0 at index 3 becomes a hole like index 1.
        ValueArray kept = filterArray(array, scope, element, null, Boolean.TRUE);
        assertEquals(5, kept.size());
        assertTrue(kept.hasValueAt(0) && kept.hasValueAt(2) && kept.hasValueAt(4));
        assertFalse(kept.hasValueAt(1) || kept.hasValueAt(3));
        // With FALSE in the fourth slot the walk stops at the 0 at index 3, leaving size 3 with
        // the 3 at index 2.
        ValueArray stopped = filterArray(array, scope, element, Boolean.FALSE, null);
        assertEquals(3, stopped.size());
        assertEquals(3, number(stopped.getValue(2)), 0);
    }
}
