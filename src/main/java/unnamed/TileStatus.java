/*
 * Derives what the quick settings tile shows from the selected node chain, and builds the
 * PendingIntent that opens the app.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velrivia.Entry;

import java.util.List;

/** What the tile shows: the configured node chain and its head's name ("" when none). */
public final class TileStatus {
    /**
     * The context is not read; the chain comes from AppConfig.
     */
    public static List<OutboundEntry> getSelectedChain(Context context) {
        return AppConfig.selectedChain;
    }

    public static OutboundEntry getStatusSource(List<OutboundEntry> chain) {
        // The first node of the chain is the one shown; an empty chain gives null and then the
        // text "".
        return chain.isEmpty() ? null : chain.get(0);
    }

    public static String getStatusText(OutboundEntry node) {
        return node == null ? "" : node.name;
    }

    public static PendingIntent createLaunchIntent(Context context) {
        Intent intent = new Intent(context, Entry.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is required on recent Android; request code 0 with FLAG_UPDATE_CURRENT
        // makes repeated calls reuse one PendingIntent.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
