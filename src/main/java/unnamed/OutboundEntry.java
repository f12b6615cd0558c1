/*
 * Holds one parsed node: its display name, outbound config, tag, source URI, measured ping and
 * certificate expiry. All fields are final; only the contents of the config object can change.
 */
package unnamed;

import android.net.Uri;

import org.json.JSONObject;

/** One node parsed from a share link. */
public final class OutboundEntry {
    public final String name;
    /** The outbound JSON; the tunnel configuration edits it in place. */
    public final JSONObject config;
    public final String tag;
    public final Uri uri;
    /** Milliseconds; null when not measured, -1 when the node could not be reached. */
    public final Integer ping;
    /** Seconds since 1970 when the link's certificate expires; null without one. */
    public final Long expire;

    public OutboundEntry(String name, JSONObject config, String tag, Uri uri, Integer ping, Long expire) {
        this.name = name;
        this.config = config;
        this.tag = tag;
        this.uri = uri;
        this.ping = ping;
        this.expire = expire;
    }
}
