/*
 * Exposes one of four methods as a one-argument function over a fixed receiver. Ids 1 and 2 add an
 * app to a VpnService.Builder's allowed or disallowed list, 3 refreshes the tile, and any other id
 * reads a Uri's query parameter. Only the receiver and id are kept from the constructor.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;

import com.velrivia.ipc.MundoTileService;

/** A method bound to its receiver, as a one-argument function; id picks the method. */
public final class CallableRef implements UnaryFunction {
    public final Object receiver;
    public final int id;

    public CallableRef(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused, int id) {
        this.receiver = receiver;
        this.id = id;
    }

    @Override
    public Object invoke(Object value) {
        try {
            switch (id) {
                case 1:
                    // The builder calls return the builder, so a non-null result means the app was
                    // added.
                    return ((VpnService.Builder) receiver).addAllowedApplication((String) value);
                case 2:
                    return ((VpnService.Builder) receiver).addDisallowedApplication((String) value);
                case 3:
                    ((MundoTileService) receiver).refreshTile((Boolean) value);
                    // refreshTile has no result, so Markers.VALUE is returned.
                    return Markers.VALUE;
                default:
                    return ((Uri) receiver).getQueryParameter((String) value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An app that isn't installed is left out; the next ones still count.
            return null;
        }
    }
}
