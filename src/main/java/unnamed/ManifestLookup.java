/*
 * Looks up launcher activities of the packages kept in PackageRegistry and hands out stub process
 * slots. resolveActivity scans the activities registered for a package. processIndex gives each
 * installed package a fixed slot, which it keeps in a static map guarded by the class lock.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.List;

public final class ManifestLookup {
    /** Stub activity slots the manifest declares. */
    private static final int SLOTS = 4;
    private static final HashMap<String, Integer> slots = new HashMap<>();

    /** The launcher activity of a package in the registry, or null. */
    public static ActivityInfo resolveActivity(String packageName) {
        List<ResolveInfo> activities = PackageRegistry.installedPackages.get(packageName);
        if (activities != null) {
            for (ResolveInfo info : activities) {
                IntentFilter filter = info.filter;
                // The first entry whose filter has both MAIN and LAUNCHER wins, and entries with a
                // null filter are skipped.
                if (filter != null && filter.hasAction(Intent.ACTION_MAIN) && filter.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    return info.activityInfo;
                }
            }
        }
        return null;
    }

    /** The stub slot of a package: installed ones get slots 1 to SLOTS - 1 in turn, others share 0. */
    public static synchronized int processIndex(String packageName, boolean installed) {
        if (!installed) {
            return 0;
        }
        Integer slot = slots.get(packageName);
        if (slot == null) {
            // Slots cycle with the count of packages already seen: with SLOTS at 4, the first
            // three packages get 1, 2 and 3, and the fourth gets 1 again.
            slot = 1 + slots.size() % (SLOTS - 1);
            slots.put(packageName, slot);
        }
        return slot;
    }
}
