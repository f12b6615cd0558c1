package unnamed;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;

/** A method bound to its receiver, as a one-argument function; id picks the method. */
public final class CallableRef implements TaskCleaner {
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
                    return ((VpnService.Builder) receiver).addAllowedApplication((String) value);
                case 2:
                    return ((VpnService.Builder) receiver).addDisallowedApplication((String) value);
                default:
                    return ((Uri) receiver).getQueryParameter((String) value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
