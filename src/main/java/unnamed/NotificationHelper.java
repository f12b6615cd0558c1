/*
 * Fetches the NotificationManager system service from a context by its class and returns it as
 * Object for the caller to cast.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHelper {
    public static Object getNotificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }
}
