/*
 * Unwraps the intent held in the EXTRA_INTENT extra and sends it again as a broadcast from this
 * context; a broadcast without that extra is dropped.
 */
package top.bienvenido.mundo.manifest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stub receiver: delivers the broadcast wrapped by ClientUtils.buildReceiverIntent. */
public final class MundoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent target = intent.getParcelableExtra("android.intent.extra.INTENT");
        if (target != null) {
            context.sendBroadcast(target);
        }
    }
}
