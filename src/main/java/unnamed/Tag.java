package unnamed;

import android.content.Intent;
import android.os.IBinder;

/** What a stub intent carries: the wrapped intent, its TaskRecord binder and the caller's id. */
public final class Tag {
    public final Intent target;
    public final IBinder binder;
    public final String packetId;

    public Tag(Intent target, IBinder binder, String packetId) {
        this.target = target;
        this.binder = binder;
        this.packetId = packetId;
    }
}
