package unnamed;

import android.content.Intent;
import android.os.IBinder;

/** What a stub intent carries: the wrapped intent, its TaskRecord binder and the caller's package. */
public final class StubExtras {
    public final Intent target;
    public final IBinder binder;
    public final String callerPackage;

    public StubExtras(Intent target, IBinder binder, String callerPackage) {
        this.target = target;
        this.binder = binder;
        this.callerPackage = callerPackage;
    }
}
