package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.net.VpnService;

public final class RecentTaskBuilder {
    public static void applyApi29Settings(VpnService.Builder builder) {
        builder.setMetered(false);
    }

    /** The type is the one the manifest gives the VPN service. */
    public static void startForegroundTyped(Service service, int id, Notification notification) {
        service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED);
    }
}
