/*
 * Drives the VPN service end to end under Robolectric, starting it from the home and policy
 * screens through intents. Each queued intent is handed to one long-lived service controller, so
 * state carries across commands. Assertions read what the service produced from the static fields
 * of the stub VPN builder and tunnel shadows, which record the interface, the tunnel config and
 * the descriptor. Shared preferences seed a single selected node before each test. Static state
 * that a test changes, such as AppConfig.vpnMode, is put back before the test ends.
 */
package com.velrivia.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.velrivia.AppStart;
import com.velrivia.Entry;
import com.velrivia.mconnect.R;
import com.velrivia.stubs.ShadowMundoTunnel;
import com.velrivia.stubs.ShadowVpnBuilder;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.AppConfig;
import unnamed.StatusFragment;

@RunWith(RobolectricTestRunner.class)
public class MundoGlobalServiceTest {
    /**
     * Created by the first served intent and reused afterwards, so later commands reach the same
     * service instance that holds the session.
     */
    ServiceController<MundoGlobalService> service;

    @Before
    public void freshProcess() throws Exception {
        AppStart.freshProcess();
        // Seeds one node and selects it; the A after the # is the name the home screen shows
        // later. commit() is used because it writes synchronously, so the values are in place
        // before anything is launched.
        RuntimeEnvironment.getApplication().getSharedPreferences("mundo_connect", 0).edit()
                .putString("nodes", "socks5://a.example:1#A\n").putString("selected", "socks5://a.example:1#A").commit();
        // The stub keeps the last established builder in a static field, so it is cleared here to
        // stop an earlier test's interface from leaking into this one.
        ShadowVpnBuilder.established = null;
    }

    /** Hands the intent that the app started to the service, as Android would. */
    void serveStartedIntent() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A second controller would create a new service that knows nothing of the running
        // session. Only the first intent creates the controller; later intents are fed to the same
        // one with withIntent.
        service = service == null ? Robolectric.buildService(MundoGlobalService.class, intent).create() : service.withIntent(intent);
        service.startCommand(0, 1);
        AppStart.settle();
    }

    static List<String> homeTexts(Entry entry) {
        // Collects the visible texts of the status fragment in the content container; callers
        // index into the list, so its order matters.
        return AppStart.texts(((StatusFragment) entry.getFragmentManager().findFragmentById(R.id.content)).binding.rootView);
    }

    static void pressConnect(Entry entry) throws Exception {
        ((StatusFragment) entry.getFragmentManager().findFragmentById(R.id.content)).binding.primaryView.performClick();
        AppStart.settle();
    }

    @Test
    public void homeButtonAsksConsentThenTheServiceBuildsTheInterfaceAndRunsTheNode() throws Exception {
        Entry entry = (Entry) AppStart.launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velrivia.mconnect"));
        pressConnect(entry);
        // The first press has no VPN consent yet, so the entry asks for it through an activity for
        // result and then waits for the answer.
        ShadowActivity.IntentForResult consent = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(10010, consent.requestCode);
        // Clearing the prepare result means the next prepare check finds consent already granted.
        // The RESULT_OK that follows lets the entry start the service.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(entry).receiveResult(consent.intent, Activity.RESULT_OK, null);
        serveStartedIntent();

        ShadowVpnBuilder vpn = ShadowVpnBuilder.established;
        // The interface gets a single /32 address and exactly two DNS servers.
        assertEquals(Collections.singletonList("198.18.0.1/32"), vpn.addresses);
        assertEquals(Arrays.asList("1.1.1.1", "8.8.8.8"), vpn.dnsServers);
        // Every range in the first list must be routed, and none in the second list, which holds
        // the private and loopback blocks.
        assertTrue(vpn.routes.containsAll(Arrays.asList("1.0.0.0/8", "8.0.0.0/8", "100.0.0.0/10", "171.0.0.0/8", "191.0.0.0/8", "192.192.0.0/10", "223.0.0.0/8")));
        assertFalse(vpn.routes.stream().anyMatch(Arrays.asList("10.0.0.0/8", "127.0.0.0/8", "192.168.0.0/16", "172.0.0.0/8")::contains));
        // The built-in list leaves out the apps that aren't installed.
        assertEquals(Collections.singletonList("com.velrivia.mconnect"), vpn.disallowed);
        // The foreground notification carries the running text, showing the service has promoted
        // itself while the session is up.
        assertEquals("VPN service is running", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.text"));
        // The first outbound of the tunnel config carries the selected node's host as its server
        // address.
        JSONObject outbound = new JSONObject(ShadowMundoTunnel.config).getJSONArray("outbounds").getJSONObject(0);
        assertEquals("a.example", outbound.getJSONObject("settings").getJSONArray("servers").getJSONObject(0).getString("address"));
        // A non-negative descriptor shows that the tunnel received the interface's file.
        assertTrue(ShadowMundoTunnel.fd >= 0);

        List<String> texts = homeTexts(entry);
        assertEquals(Arrays.asList("Disconnected", "A"), texts.subList(0, 2));
        // With 2048 bytes reported, advancing the main looper one second lets the screen refresh.
        // The count shows as 2.0 kB, which is 2048 / 1024 with one decimal.
        ShadowMundoTunnel.trafficBytes = 2048;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(homeTexts(entry).get(2).startsWith("2.0 kB"));

        // A second press while running queues the stop command. Serving it ends the session, drops
        // the tunnel config and the descriptor, and the service stops itself.
        pressConnect(entry);
        serveStartedIntent();
        assertFalse(AppConfig.isSessionActive());
        assertNull(ShadowMundoTunnel.config);
        assertNull(AppConfig.descriptor);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The traffic text is gone after stopping, leaving just the two texts.
        assertEquals(Arrays.asList("Connect", "A"), homeTexts(entry));

        // Revoking the VPN stops it as well.
        pressConnect(entry);
        serveStartedIntent();
        assertTrue(AppConfig.isSessionActive());
        // onRevoke is called directly, as the system would call it when VPN consent is withdrawn.
        service.get().onRevoke();
        assertFalse(AppConfig.isSessionActive());
        assertNull(ShadowMundoTunnel.config);
    }

    /**
     * Registers a bare package with the shadow package manager, so the service treats it as
     * installed when building per-app lists.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Stores the per-app policy, then queues and serves the intent with ACTION_SHUTDOWN, which in
     * these tests is the one that starts the session. The plain intent is queued but left
     * unserved, so the caller can assert on the running session and stop it later with
     * serveStartedIntent.
     */
    void connect(String policy) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("mundo_connect", 0).edit().putString("reverseblacklist", policy).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MundoGlobalService.class);
        RuntimeEnvironment.getApplication().startService(new Intent(intent).setAction(Intent.ACTION_SHUTDOWN));
        serveStartedIntent();
        RuntimeEnvironment.getApplication().startService(intent);
    }

    @Test
    public void perAppPolicyFromThePolicyScreenAndVpnModeOff() throws Exception {
        install("com.example.chat");
        install("com.tencent.mm");
        // Consent is granted up front, so the connect press starts the service without a result
        // round-trip.
        ShadowVpnService.setPrepareResult(null);
        Entry entry = (Entry) AppStart.launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velrivia.mconnect"));
        entry.getBinding().navPolicy.performClick();
        AppStart.settle();
        View policy = entry.getFragmentManager().findFragmentById(R.id.content).getView();
        ((android.widget.EditText) policy.findViewById(R.id.field)).setText("!com.missing.app;bad;com.example.chat");
        policy.findViewById(R.id.action).performClick();
        AppStart.settle();
        assertTrue(entry.getFragmentManager().findFragmentById(R.id.content) instanceof StatusFragment);
        pressConnect(entry);
        serveStartedIntent();
        // With the leading !, the list becomes an allow list holding only the installed package.
        // The missing and malformed entries are dropped, and nothing is disallowed.
        assertEquals(Collections.singletonList("com.example.chat"), ShadowVpnBuilder.established.allowed);
        assertEquals(Collections.emptyList(), ShadowVpnBuilder.established.disallowed);
        // Stops this session so that connect below starts from a stopped service.
        pressConnect(entry);
        serveStartedIntent();

        connect("com.missing.app;1bad.x;com.example.chat");
        // Without the !, the list is used as a disallow list. It holds the named installed
        // package, the other installed package and the app itself, in this order, while the
        // missing and malformed entries are dropped.
        assertEquals(Arrays.asList("com.example.chat", "com.tencent.mm", "com.velrivia.mconnect"), ShadowVpnBuilder.established.disallowed);
        // Serves the plain intent that connect left queued, which stops the session.
        serveStartedIntent();

        // Cleared so the null check below proves that no interface was built in this run.
        ShadowVpnBuilder.established = null;
        AppConfig.vpnMode = false;
        // With vpnMode off, the session runs the tunnel alone: no interface, a descriptor of -1
        // and a socks inbound.
        connect("");
        assertNull(ShadowVpnBuilder.established);
        assertEquals(-1, ShadowMundoTunnel.fd);
        assertEquals("socks", new JSONObject(ShadowMundoTunnel.config).getJSONArray("inbounds").getJSONObject(0).getString("protocol"));
        // vpnMode is static and would leak into later tests, so it is restored.
        AppConfig.vpnMode = true;
    }
}
