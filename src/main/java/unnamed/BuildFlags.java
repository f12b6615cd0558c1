package unnamed;

import android.os.Build;

public final class BuildFlags {
    public static final boolean supportsStorageVolumes = Build.VERSION.SDK_INT >= 24;
}
