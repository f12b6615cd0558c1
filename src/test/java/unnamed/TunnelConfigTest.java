package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.velrivia.stubs.ShadowMundoTunnel;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TunnelConfigTest {
    private static OutboundEntry node(String link, String tag) {
        return ShareLinkParser.socks.parseLink(Uri.parse(link), tag);
    }

    private static String address(JSONObject outbound) throws Exception {
        return outbound.getJSONObject("settings").getJSONArray("servers").getJSONObject(0).getString("address");
    }

    @Test
    public void startTunnelRunsTheChainAndItsStopCallbackStopsIt() throws Exception {
        AppConfig.session = null;
        AppConfig.vpnMode = false;
        AppConfig.customDns = true;
        AppConfig.startTunnel(
                Arrays.asList(node("socks5://a.example:1#A", "g"), node("socks5://b.example:2#B", "g"), node("socks5://c.example:3#C", "g")),
                Arrays.asList(node("socks5://d.example:4#X", "g"), node("socks5://e.example:5", "X")));

        JSONObject config = new JSONObject(ShadowMundoTunnel.config);
        assertEquals(-1, ShadowMundoTunnel.fd);
        JSONObject inbound = config.getJSONArray("inbounds").getJSONObject(0);
        assertEquals("socks", inbound.getString("protocol"));
        assertEquals(19214, inbound.getInt("port"));
        JSONArray rules = config.getJSONObject("routing").getJSONArray("rules");
        assertEquals(1, rules.length());
        assertEquals("proxy2", rules.getJSONObject(0).getString("outboundTag"));
        assertEquals("0-65535", rules.getJSONObject(0).getString("port"));
        JSONArray outbounds = config.getJSONArray("outbounds");
        assertEquals(4, outbounds.length());
        String[] order = {"c.example", "b.example", "a.example", "d.example"};
        for (int i = 0; i < 4; i++) {
            assertEquals(order[i], address(outbounds.getJSONObject(i)));
        }
        JSONObject hop0 = outbounds.getJSONObject(0).getJSONObject("streamSettings");
        assertFalse(hop0.has("sockopt"));
        assertEquals(AppConfig.secondaryDns, hop0.getString("dns"));
        assertEquals("proxy2", outbounds.getJSONObject(2).getString("tag"));
        assertEquals("proxy1", outbounds.getJSONObject(2).getJSONObject("streamSettings").getJSONObject("sockopt").getString("dialerProxy"));
        assertEquals("X", outbounds.getJSONObject(3).getString("tag"));
        assertTrue(AppConfig.isSessionActive());

        ((NullaryFunction) AppConfig.session.value).call();
        assertNull(ShadowMundoTunnel.config);
    }

    @Test
    public void vpnModeNeedsTheDescriptorAndAddsTheDirectRoute() throws Exception {
        AppConfig.session = null;
        AppConfig.vpnMode = true;
        AppConfig.geoDataPath = "/data/geo.dat";
        AppConfig.descriptor = null;
        ShadowMundoTunnel.config = null;
        AppConfig.startTunnel(Collections.singletonList(node("socks5://a.example:1", "g")), Collections.emptyList());
        assertNull(ShadowMundoTunnel.config);
        assertFalse(AppConfig.isSessionActive());

        // getFd is answered here: the host's one needs java.io opened to reflection.
        AppConfig.descriptor = new ParcelFileDescriptor(ParcelFileDescriptor.createPipe()[0]) {
            @Override
            public int getFd() {
                return 7;
            }
        };
        AppConfig.startTunnel(Collections.singletonList(node("socks5://a.example:1", "g")), Collections.emptyList());
        JSONObject config = new JSONObject(ShadowMundoTunnel.config);
        assertEquals(7, ShadowMundoTunnel.fd);
        assertFalse(config.has("inbounds"));
        JSONArray rules = config.getJSONObject("routing").getJSONArray("rules");
        assertEquals("direct", rules.getJSONObject(0).getString("outboundTag"));
        assertEquals("proxy0", rules.getJSONObject(1).getString("outboundTag"));
        JSONArray outbounds = config.getJSONArray("outbounds");
        assertEquals("freedom", outbounds.getJSONObject(1).getString("protocol"));

        // A running tunnel is restarted without handing the descriptor again.
        AppConfig.startTunnel(Collections.singletonList(node("socks5://b.example:2", "g")), Collections.emptyList());
        assertEquals(-1, ShadowMundoTunnel.fd);
        AppConfig.geoDataPath = "";
        AppConfig.descriptor = null;
    }
}
