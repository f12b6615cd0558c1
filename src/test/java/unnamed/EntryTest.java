/*
 * Robolectric tests drive the launcher activity end to end. Each test starts from a reset process
 * and seeds the "mundo_connect" preference file. It then launches Entry through AppStart and
 * checks the global AppConfig state and the visible views. Every helper calls AppStart.settle()
 * after acting, so posted work has finished before the assertions run. Saved nodes live under the
 * "nodes" preference as newline-separated links, which is what lets a test restart the process and
 * find the same list again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velrivia.AppStart;
import com.velrivia.Entry;
import com.velrivia.mconnect.R;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    SharedPreferences prefs;

    /**
     * Runs before every test so that static configuration left by an earlier test cannot leak in.
     * prefs is fetched after the reset because tests write to it before launching.
     */
    @Before
    public void freshProcess() throws Exception {
        AppStart.freshProcess();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mundo_connect", 0);
    }

    /**
     * Casts the started activity to Entry, so an intent that opened any other activity fails here
     * with a ClassCastException.
     */
    static Entry launch(Intent intent) throws Exception {
        return (Entry) AppStart.launch(intent);
    }

    static Entry home() throws Exception {
        return launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velrivia.mconnect"));
    }

    /**
     * The fragment currently placed in the R.id.content container, which is the screen on show.
     */
    static Fragment shown(Entry entry) {
        return entry.getFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Settling after the click lets fragment transactions and imports finish, so callers can
     * assert straight away.
     */
    static void click(View view) throws Exception {
        view.performClick();
        AppStart.settle();
    }

    /**
     * Keeps the iteration order of importedNodes, because the tests compare it with the order in
     * which links were supplied.
     */
    static List<String> names() {
        List<String> names = new ArrayList<>();
        for (OutboundEntry node : AppConfig.importedNodes) names.add(node.name);
        return names;
    }

    @Test
    public void startLoadsSettingsAndSavedNodesThenShowsHome() throws Exception {
        // The middle line has an unknown scheme and must be skipped without losing the nodes
        // around it. "selected" holds the full link, and "hosts" maps a name to an address.
        prefs.edit().putString("nodes", "socks5://alias.example:1#A\nbroken://x\nsocks5://b.example:2#B\n").putString("selected", "socks5://b.example:2#B")
                .putBoolean("ipv6", true).putString("hosts", "alias.example 10.0.0.1").commit();
        // An empty file is enough for the path check below; it must exist before launch, when
        // settings are loaded.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "GeoLite2-Country.mmdb").createNewFile());
        Entry entry = home();

        assertEquals(Arrays.asList("A", "B"), names());
        assertEquals("B", AppConfig.selectedChain.get(0).name);
        // Saved nodes are parsed with the host map in place.
        assertEquals("10.0.0.1", AppConfig.importedNodes.iterator().next().config.getJSONObject("settings").getJSONArray("servers").getJSONObject(0).getString("address"));
        assertTrue(AppConfig.ipv6);
        // A name with a hosts entry resolves to its address, while a name without one comes back
        // unchanged.
        assertEquals("10.0.0.1", AppConfig.dnsFunction.invoke("alias.example"));
        assertEquals("b.example", AppConfig.dnsFunction.invoke("b.example"));
        assertTrue(AppConfig.geoDataPath.endsWith("GeoLite2-Country.mmdb"));
        assertTrue(shown(entry) instanceof StatusFragment);
        // Texts of the whole window in view order: the connect control and the selected node, then
        // the four panel labels.
        assertEquals(Arrays.asList("Connect", "B", "Home", "Nodes", "Import", "Apps"), AppStart.texts(entry.getWindow().getDecorView()));
    }

    static void swipe(Entry entry, int direction) throws Exception {
        // Builds one gesture by hand: five events share one down time, ten milliseconds apart, all
        // at x = 100. With direction -1 the y values run 250, 220, 190, 160, and the UP event
        // stays at 160 because Math.min(i, 3) caps the step. Direction 1 moves the same distance
        // downward.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            entry.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, 250 + direction * 30 * Math.min(i, 3), 0));
        }
        AppStart.settle();
    }

    @Test
    public void panelButtonsShowTheirScreensAndSwipesHideThePanelOnListScreens() throws Exception {
        Entry entry = home();
        EntryBinding binding = entry.getBinding();
        View panel = binding.panel;
        View content = binding.content;
        // On Home the bottom padding adds the panel's height to the fixed margins.
        assertEquals(16 + 12 + panel.getHeight(), content.getPaddingBottom());

        View[] buttons = {binding.navHome, binding.navNodes, binding.navImport, binding.navPolicy};
        Class[] screens = {StatusFragment.class, AppListFragment.class, SubscriptionFragment.class, PolicyFragment.class};
        // Buttons and expected fragment classes are paired by index.
        for (int i = 0; i < 4; i++) {
            click(buttons[i]);
            assertTrue(screens[i].isInstance(shown(entry)));
        }
        // The loop ends on Policy, and that screen hides the panel.
        assertEquals(View.GONE, panel.getVisibility());

        click(binding.navImport);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // On list screens the padding no longer includes the panel height, since the panel can
        // slide away.
        assertEquals(16 + 8, content.getPaddingBottom());
        // An upward drag moves the panel down by its own height plus 28 pixels; the opposite drag
        // brings it back to zero.
        swipe(entry, -1);
        assertEquals(panel.getHeight() + 28, panel.getTranslationY(), 0f);
        swipe(entry, 1);
        assertEquals(0f, panel.getTranslationY(), 0f);

        // Home keeps the panel: the same swipe leaves it open.
        click(binding.navHome);
        swipe(entry, -1);
        assertEquals(0f, panel.getTranslationY(), 0f);
        assertEquals(16 + 12 + panel.getHeight(), content.getPaddingBottom());
    }

    /**
     * Feeds text through the import screen as a user would: open Import, fill the field, then
     * press the action button.
     */
    static void type(Entry entry, String text) throws Exception {
        click(entry.getBinding().navImport);
        SubscriptionFragment screen = (SubscriptionFragment) shown(entry);
        screen.field.setText(text);
        click(screen.getView().findViewById(R.id.action));
    }

    @Test
    public void linksFromIntentsAndTheImportScreenBecomeNodesThatOutliveARestart() throws Exception {
        // Port 0 lets the system pick a free port. The handler answers with one base64-encoded
        // link, the subscription format the importer reads.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sub", exchange -> {
            byte[] body = Base64.encode("trojan://pw@g.example:443#G".getBytes(), Base64.DEFAULT);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        // A link handed over in a VIEW intent is imported at launch, and the app opens the node
        // list instead of Home.
        Entry entry = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("socks5://a.example:1#A")));
        assertTrue(shown(entry) instanceof AppListFragment);
        // SEND text mixes prose with links; only the links become nodes.
        entry.onNewIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "nodes: ss://YWVzLTEyOC1nY206cA@b.example:2#B\nhy2://p@c.example:3#C"));
        AppStart.settle();
        // Each call covers one input format: a base64 list, clash YAML, then a subscription URL
        // fetched over HTTP.
        type(entry, Base64.encodeToString("vless://id@d.example:4#D\ntuic://u:p@e.example:5#E".getBytes(), Base64.DEFAULT));
        type(entry, "proxies:\n  - {name: F, type: socks5, server: f.example, port: 6}\n");
        type(entry, "http://127.0.0.1:" + server.getAddress().getPort() + "/sub");
        // The server is no longer needed. The final text contains no link and must add nothing.
        server.stop(0);
        type(entry, "no link here");
        List<String> expected = Arrays.asList("A", "B", "C", "D", "E", "F", "G");
        assertEquals(expected, names());

        // A fresh process clears AppConfig, so finding the same seven names shows they were
        // written to the preferences.
        AppStart.freshProcess();
        entry = home();
        assertEquals(expected, names());
        click(entry.getBinding().navNodes);
        assertEquals(7, ((GridView) entry.findViewById(R.id.grid)).getAdapter().getCount());
    }

    @Test
    public void gridTapSelectsANodeForHomeAndItsButtonMeasuresPings() throws Exception {
        // up keeps listening so a ping to it gets through. down's port is released at once, so its
        // ping ends as "timeout".
        ServerSocket up = new ServerSocket(0);
        ServerSocket down = new ServerSocket(0);
        down.close();
        // The certificate comes from NodeUtilsTest and travels in the link as mundoCA, so Home has
        // a signature line to report for the selected node.
        String ca = NodeUtilsTest.certificate(true, 23, "491231235959Z");
        prefs.edit().putString("nodes", "trojan://pw@127.0.0.1:" + up.getLocalPort() + "?type=ws&mundoCA=" + ca + "#Up\nsocks5://127.0.0.1:" + down.getLocalPort() + "#Down").commit();
        Entry entry = home();
        // The status screen's secondary view opens the node grid, whose cells follow the saved
        // order.
        click(((StatusFragment) shown(entry)).binding.secondaryView);
        GridView grid = entry.findViewById(R.id.grid);
        assertEquals("Up", ((TextView) grid.getChildAt(0)).getText());

        click(grid.getChildAt(0));
        assertEquals("Up", AppConfig.selectedChain.get(0).name);
        List<String> texts = AppStart.texts(entry.getWindow().getDecorView());
        assertEquals("Up", texts.get(1));
        // The text is passed as the failure message so that a mismatch shows the actual line.
        assertTrue(texts.get(2), texts.get(2).startsWith("Signature validity remaining "));

        click(entry.getBinding().navNodes);
        // posButton starts the pings; after settling, each cell shows the name plus a latency
        // line.
        click(entry.findViewById(R.id.posButton));
        grid = entry.findViewById(R.id.grid);
        assertTrue(((TextView) grid.getChildAt(0)).getText().toString().matches("Up\n\\d+ ms"));
        assertEquals("Down\ntimeout", ((TextView) grid.getChildAt(1)).getText().toString());
        up.close();
    }
}
