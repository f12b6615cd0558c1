/*
 * Checks the quick settings tile against the VPN service. While listening, the tile mirrors the
 * session state and the node name. Each click queues an intent, and the test serves it to one
 * reused service controller. After listening stops, clicks still toggle the session, but the tile
 * is left as it was.
 */
package com.velrivia.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.service.quicksettings.Tile;

import com.velrivia.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.AppConfig;
import unnamed.NodeListAdapter;
import unnamed.SubscriptionFragment;

@RunWith(RobolectricTestRunner.class)
public class MundoTileServiceTest {
    /**
     * Kept across clicks so the stop command reaches the service that started the session.
     */
    ServiceController<MundoGlobalService> vpn;

    void clickAndServe(MundoTileService tile, String expectedAction) throws Exception {
        tile.onClick();
        AppStart.settle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A start click is expected to carry ACTION_SHUTDOWN and a stop click no action at all;
        // asserting the action pins which intent each state sends.
        assertEquals(expectedAction, intent.getAction());
        vpn = vpn == null ? Robolectric.buildService(MundoGlobalService.class, intent).create() : vpn.withIntent(intent);
        vpn.startCommand(0, 1);
        AppStart.settle();
    }

    @Test
    public void tileShowsTheSessionWhileListeningAndTogglesTheVpn() throws Exception {
        AppStart.freshProcess();
        MundoTileService tile = Robolectric.buildService(MundoTileService.class).create().get();
        Tile qs = tile.getQsTile();
        tile.onStartListening();
        AppStart.settle();
        assertEquals("Disconnected", qs.getSubtitle());
        // With no session, the tile launches an activity on click. Once the session is active,
        // this is cleared.
        assertNotNull(qs.getActivityLaunchForClick());

        // Consent is pre-granted and a node is selected, so the click can start the session at
        // once; the node's ps value V becomes the subtitle.
        ShadowVpnService.setPrepareResult(null);
        NodeListAdapter.select(SubscriptionFragment.parseLink("vmess://" + android.util.Base64.encodeToString("{\"add\":\"v.example\",\"port\":\"1\",\"id\":\"i\",\"ps\":\"V\"}".getBytes(), 2), false));
        clickAndServe(tile, Intent.ACTION_SHUTDOWN);
        assertEquals(Tile.STATE_ACTIVE, qs.getState());
        assertEquals("V", qs.getSubtitle());
        assertNull(qs.getActivityLaunchForClick());

        clickAndServe(tile, null);
        assertEquals(Tile.STATE_INACTIVE, qs.getState());

        tile.onStopListening();
        // After onStopListening, the click still starts the session, yet the tile keeps
        // STATE_INACTIVE because it is no longer updated.
        clickAndServe(tile, Intent.ACTION_SHUTDOWN);
        assertEquals(true, AppConfig.isSessionActive());
        assertEquals(Tile.STATE_INACTIVE, qs.getState());
    }
}
