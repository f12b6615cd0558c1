/*
 * Runs the tile's background work after the app's start-up step, either refreshing the tile from
 * the session state or starting the global service.
 */
package unnamed;

import android.content.Intent;

import com.velrivia.ipc.MundoGlobalService;
import com.velrivia.ipc.MundoTileService;

/** The tile's background work, after the start-up (the tile may start the process): 0 refresh, 1 toggle the VPN. */
public final class TileActionTask implements Runnable {
    public final MundoTileService service;
    public final int mode;

    public TileActionTask(MundoTileService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The start-up step runs before the session is checked, so the state is read after
        // start-up even in a freshly started process.
        AppState.nextTask.call();
        boolean active = AppConfig.isSessionActive();
        if (mode == 0) {
            service.refreshTile(active);
            return;
        }
        Intent intent = new Intent(service, MundoGlobalService.class);
        // With no active session the intent carries ACTION_SHUTDOWN; otherwise it has no action.
        if (!active) intent.setAction(Intent.ACTION_SHUTDOWN);
        service.startService(intent);
    }
}
