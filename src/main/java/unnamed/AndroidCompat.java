/*
 * Creates the tunnel service's notification channel and a matching builder; both use CHANNEL_ID,
 * so notifications built here land in the channel made here.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public final class AndroidCompat {
    public static final String CHANNEL_ID = "mundo_service";

    public static NotificationChannel createProxyChannel(String name) {
        // Low importance: the notification shows without sound.
        return new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static Notification.Builder createServiceNotificationBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
