/*
 * A static registry of the packages installed in the container and their activities, with lookups
 * by component and by intent. Both maps are ConcurrentHashMaps, so lookups may run while entries
 * are added, and the iteration in queryActivities is weakly consistent. queryActivities filters by
 * target package and default category, then leaves the rest of the match to IntentFilter.match.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The packages installed in the container. */
public final class PackageRegistry {
    public static final PackageRegistry INSTANCE = new PackageRegistry();
    /** Package name to its activities, each with its intent filter (null: reached only by name). */
    public static final Map<String, List<ResolveInfo>> installedPackages = new ConcurrentHashMap<>();
    /** Packages that the host has installed too. */
    public static final Map<String, Boolean> hostPackages = new ConcurrentHashMap<>();

    public static ActivityInfo findActivity(ComponentName component) {
        List<ResolveInfo> activities = installedPackages.get(component.getPackageName());
        if (activities != null) {
            for (ResolveInfo info : activities) {
                // The activity is matched by class name within the component's package, and the
                // first equal name wins.
                if (info.activityInfo.name.equals(component.getClassName())) {
                    return info.activityInfo;
                }
            }
        }
        return null;
    }

    /** The activities whose filter matches intent, in a new list; MATCH_DEFAULT_ONLY keeps default ones only. */
    public List queryActivities(int flags, Intent intent, String resolvedType) {
        ArrayList result = new ArrayList();
        // A resolvedType that is given overrides the intent's own type.
        String type = resolvedType != null ? resolvedType : intent.getType();
        for (List<ResolveInfo> activities : installedPackages.values()) {
            for (ResolveInfo info : activities) {
                IntentFilter filter = info.filter;
                // Activities without a filter never match a query. An intent that names a package
                // only sees that package, and MATCH_DEFAULT_ONLY drops filters that lack
                // CATEGORY_DEFAULT.
                if (filter == null || intent.getPackage() != null && !intent.getPackage().equals(info.activityInfo.packageName)
                        || (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0 && !filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                    continue;
                }
                // IntentFilter.match returns a negative code when it fails, so any result of zero
                // or more counts as a match; the last argument is only a log tag.
                if (filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(), intent.getCategories(), "PackageRegistry") >= 0) {
                    result.add(info);
                }
            }
        }
        return result;
    }
}
