/*
 * Clears the tile's click launch setting, so clicks reach the tile service again.
 */
package unnamed;

import android.service.quicksettings.Tile;

public final class TileUtils {
    /** Clicks reach the tile service again instead of opening the app. */
    public static void clearLaunchForClick(Tile tile) {
        tile.setActivityLaunchForClick(null);
    }
}
