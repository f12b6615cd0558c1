/*
 * Fetches the system activity manager lazily on the first get() and keeps it for all later
 * callers; Guava's memoizing supplier is thread-safe.
 */
package unnamed;

import android.app.ActivityManagerNative;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public final class ActivityManagerHolder {
    /** The host's IActivityManager (ActivityManagerNative serves it on every API level). */
    public static final Supplier rawActivityManager = Suppliers.memoize(ActivityManagerNative::getDefault);
}
