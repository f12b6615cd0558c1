/*
 * Stub service that starts the service intent carried in EXTRA_INTENT, then stops itself for that
 * start id; it offers no binding.
 */
package top.bienvenido.mundo.manifest;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stub service: starts the service intent wrapped by WindowService.resolveIntentForUser. */
public final class MundoService$Companion$STUB extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent target = intent != null ? intent.getParcelableExtra("android.intent.extra.INTENT") : null;
        if (target != null) {
            try {
                startService(target);
            } catch (RuntimeException e) {
            }
        }
        stopSelf(startId);
        // The system will not restart it after a kill, so no null-intent restart follows.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
