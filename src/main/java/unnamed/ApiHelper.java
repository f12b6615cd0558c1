/*
 * Wraps broadcast calls that exist only from API 34, so callers must check the level first.
 */
package unnamed;

import android.app.BroadcastOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Calls of API 34. */
public final class ApiHelper {
    public static void sendBroadcast(Context context, Intent intent, Bundle options) {
        // No receiver permission is given, so any registered receiver may get the broadcast.
        context.sendBroadcast(intent, null, options);
    }

    /** The receiver may see who sent the broadcast. */
    public static BroadcastOptions configure(BroadcastOptions options) {
        options.setShareIdentityEnabled(true);
        return options;
    }
}
