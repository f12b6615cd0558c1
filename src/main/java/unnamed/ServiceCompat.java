package unnamed;

import android.app.Service;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

/**
 * Static wrappers over quick settings tile calls and foreground-service removal.
 */
public final class ServiceCompat {
    public static Tile getTile(TileService service) {
        return service.getQsTile();
    }

    public static int getTileState(Tile tile) {
        return tile.getState();
    }

    /**
     * setState only changes this Tile object; updateTile must follow before the system UI shows
     * the new state.
     */
    public static void setTileActive(Tile tile) {
        tile.setState(Tile.STATE_ACTIVE);
    }

    public static void setTileInactive(Tile tile) {
        tile.setState(Tile.STATE_INACTIVE);
    }

    public static void updateTile(Tile tile) {
        tile.updateTile();
    }

    public static void stopForegroundCompat(Service service) {
        // STOP_FOREGROUND_REMOVE also takes down the foreground notification.
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }
}
