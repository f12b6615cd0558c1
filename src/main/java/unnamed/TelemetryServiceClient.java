/*
 * Client for a telemetry service reached through the base service client. It supplies the
 * descriptor, start action, minimum version and feature list, and turns the bound IBinder into an
 * interface. It also builds an extra bundle from the apiOptions kept by the constructor. The base
 * class receives the literal 270 together with the settings and both listeners.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class TelemetryServiceClient extends BaseServiceClient {
    public final ClientOptions apiOptions;

    public TelemetryServiceClient(
            Context context,
            Looper looper,
            ClientSettings callbacks,
            ClientOptions apiOptions,
            ClientConnectionListener connectedListener,
            ClientConnectionListener failedListener) {
        super(
                context,
                looper,
                270,
                callbacks,
                connectedListener,
                failedListener);
        this.apiOptions = apiOptions;
    }

    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder binder) {
        // A null binder yields no interface. A binder in this process returns its local interface;
        // otherwise the remote binder is wrapped in a proxy.
        if (binder == null) {
            return null;
        } else {
            // This must equal the string from getServiceDescriptor, or the local lookup will not
            // find the interface.
            String descriptor = "com.google.android.gms.common.internal.service.IClientTelemetryService";
            IInterface localInterface = binder.queryLocalInterface(descriptor);
            // A local interface is reused only if it is already a TelemetryServiceProxy. Any other
            // object is wrapped just like a remote binder.
            if (localInterface instanceof TelemetryServiceProxy) {
                return localInterface;
            } else {
                return new TelemetryServiceProxy(binder, descriptor, 0);
            }
        }
    }

    @Override
    public final Feature[] getApiFeatures() {
        return ApiFeatures.FEATURES;
    }

    @Override
    public final Bundle buildExtraBundle() {
        ClientOptions clientOptions = this.apiOptions;
        // Calling getClass() throws NullPointerException when apiOptions is null, before any
        // bundle is made.
        clientOptions.getClass();
        Bundle bundle2 = new Bundle();
        String str = clientOptions.apiName;
        // With no apiName, an empty bundle is returned rather than one with a null "api" entry.
        if (str != null) {
            bundle2.putString("api", str);
        }
        return bundle2;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    public final String getStartAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean requiresAccount() {
        return true;
    }
}
