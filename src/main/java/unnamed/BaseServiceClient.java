/*
 * Base of a Google Play services API client. connect binds the service named by the subclass's
 * start action inside the gms package. onServiceConnected turns the binder into the subclass's
 * interface. The volatile service field holds that interface and is what isConnected tests. The
 * constructor keeps only the context.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

/** Binds the Google Play services service of an API and keeps its interface while connected. */
public abstract class BaseServiceClient implements UtilityClient, ServiceConnection {
    public final Context context;
    public volatile IInterface service;

    public BaseServiceClient(Context context, Looper looper, int apiId, ClientSettings settings,
            ClientConnectionListener connectedListener, ClientConnectionListener failedListener) {
        this.context = context;
    }

    public abstract int getMinApkVersion();

    public abstract IInterface createServiceInterface(IBinder binder);

    public abstract Feature[] getApiFeatures();

    public abstract Bundle buildExtraBundle();

    public abstract String getServiceDescriptor();

    public abstract String getStartAction();

    public abstract boolean requiresAccount();

    @Override
    public void connect() {
        Intent intent = new Intent(getStartAction()).setPackage("com.google.android.gms");
        // bindService's result is not checked, so a failed bind leaves the client unconnected with
        // no callback.
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void disconnect() {
        // Unbinds only while an interface is held, so a disconnect before connecting, or after the
        // service dropped, unbinds nothing.
        if (service != null) {
            service = null;
            context.unbindService(this);
        }
    }

    @Override
    public boolean isConnected() {
        return service != null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = createServiceInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
