/*
 * Relay activity: reads the intent in the standard EXTRA_INTENT extra, hands it to
 * WindowService.dispatchIntent with no preferred package, and finishes at once whether or not one
 * was present.
 */
package top.bienvenido.mundo.manifest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.WindowService;

/** Stands between a client and an ambiguous or pending activity intent: hands the wrapped intent to the host. */
public final class MundoIntermediary extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent target = getIntent().getParcelableExtra("android.intent.extra.INTENT");
        if (target != null) {
            WindowService.INSTANCE.dispatchIntent(target, null);
        }
        finish();
    }
}
