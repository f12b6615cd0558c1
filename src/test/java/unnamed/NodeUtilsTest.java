package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NodeUtilsTest {
    static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.write(part, 0, part.length);
        }
        int n = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n >= 256) {
            out.write(0x82);
            out.write(n >> 8);
        } else if (n >= 128) {
            out.write(0x81);
        }
        out.write(n);
        out.write(content.toByteArray(), 0, n);
        return out.toByteArray();
    }

    /** A certificate with a 256-byte serial (long-form lengths), valid until notAfter. */
    static String certificate(boolean withVersion, int timeTag, String notAfter) {
        byte[] serial = new byte[256];
        for (int i = 0; i < serial.length; i++) {
            serial[i] = (byte) i;
        }
        byte[] validity = tlv(0x30, tlv(timeTag, notAfter.getBytes(StandardCharsets.US_ASCII)), tlv(timeTag, notAfter.getBytes(StandardCharsets.US_ASCII)));
        byte[] tbs = tlv(0x30, withVersion ? tlv(0xA0, tlv(2, new byte[] {2})) : new byte[0], tlv(2, serial), tlv(0x30), tlv(0x30), validity, tlv(0x30));
        return Base64.encodeToString(tlv(0x30, tbs, tlv(0x30), tlv(3, new byte[] {0})), Base64.NO_WRAP);
    }

    static long seconds(int year, int month, int day, int hour, int minute, int second) {
        return OffsetDateTime.of(year, month, day, hour, minute, second, 0, ZoneOffset.UTC).toEpochSecond();
    }

    @Test
    public void certificateValidityReachesTheEntry() throws Exception {
        String ca = certificate(true, 23, "491231235959Z");
        assertTrue(ca.contains("+"));
        // Query parameters turn the raw '+' into ' '; the expiry and the transport get it back.
        OutboundEntry entry = ShareLinkParser.trojan.parseLink(Uri.parse("trojan://pw@t.example?type=ws&mundoCA=" + ca), "group");
        assertEquals(seconds(2049, 12, 31, 23, 59, 59), (long) entry.expire);
        assertEquals(ca, entry.config.getJSONObject("streamSettings").getJSONObject("wsSettings").getString("mundoCA"));
        // Blanks around the value are trimmed before the decode.
        entry = ShareLinkParser.trojan.parseLink(Uri.parse("trojan://pw@t.example?mundoCA=%20" + ca + "%20"), "group");
        assertEquals(seconds(2049, 12, 31, 23, 59, 59), (long) entry.expire);
    }

    @Test
    public void parsesBothTimeFormats() {
        assertEquals(seconds(1950, 1, 2, 3, 4, 5), (long) NodeUtils.parseAsn1Time(certificate(true, 23, "500102030405Z")));
        assertEquals(seconds(2051, 2, 28, 12, 0, 1), (long) NodeUtils.parseAsn1Time(certificate(false, 24, "20510228120001Z")));
        assertEquals(seconds(2051, 2, 28, 12, 0, 1), (long) NodeUtils.parseAsn1Time("  " + certificate(false, 24, "20510228120001Z") + " "));
        assertEquals(0L, (long) NodeUtils.parseAsn1Time(certificate(false, 4, "20510228120001Z")));
        assertNull(NodeUtils.parseAsn1Time(null));
        assertNull(NodeUtils.parseAsn1Time(" "));
    }
}
