/*
 * Exposes a binder through IInterface, with its interface descriptor and a kind number.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/** The telemetry service interface over a binder. */
public final class TelemetryServiceProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;
    public final int kind;

    public TelemetryServiceProxy(IBinder binder, String descriptor, int kind) {
        this.binder = binder;
        this.descriptor = descriptor;
        this.kind = kind;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
