/*
 * Stub activity launched in place of a wrapped intent: it pulls the StubExtras from the intent
 * that started it, starts the target intent they carry, and finishes at once.
 */
package top.bienvenido.mundo.manifest;

import android.app.Activity;
import android.os.Bundle;

import unnamed.ClientUtils;
import unnamed.StubExtras;

/** Holder of the stub activity that the wrapped intents of ClientUtils.wrapIntent name. */
public final class MundoActivity {
    public static final class Companion {
        /** Unwraps the intent it was started with, starts the wrapped one and finishes. */
        public static class STUB extends Activity {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                StubExtras tag = ClientUtils.Companion.extractProxyInfo(getIntent());
                if (tag != null) {
                    startActivity(tag.target);
                }
                // Finishes whether or not extras were found, so a bare start leaves nothing on
                // screen.
                finish();
            }
        }
    }
}
