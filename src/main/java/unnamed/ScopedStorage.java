/*
 * Holds a directory named scopedStorage, placed when the class loads under the app's OBB
 * directory, or under the code cache directory when there is none. A later call to initialize()
 * may move it under an OBB directory that lies on a mounted removable volume. The first match
 * wins, and any exception leaves the current directory unchanged.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.lang.reflect.AccessibleObject;
import java.util.Iterator;

public abstract class ScopedStorage {
        public static File scopedStorageDir;

        static {
            Context context = AppEnvironment.appContext;
            File obbDir = context.getObbDir();
            // getObbDir() can return null, so the code cache directory is used as the parent
            // instead.
            if (obbDir == null) {
                obbDir = context.getCodeCacheDir();
            }
            scopedStorageDir = new File(obbDir, "scopedStorage");
        }

        /** Moves the directory into the OBB directory of a mounted removable volume, if there is one. */
        public static void initialize() {
            // Exceptions from the lookups, casts and reflection below all end in the empty catch,
            // so the caller never sees them.
            try {
                Context context = AppEnvironment.appContext;
                StorageManager storageManager =
                        (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

                File[] obbDirs = context.getObbDirs();
                Iterator it;
                // When the flag is off, StorageManager's non-public getVolumeList is looked up by
                // reflection and made accessible.
                if (BuildFlags.supportsStorageVolumes) {
                    it = storageManager.getStorageVolumes().iterator();
                } else {
                    MemberReader volumeListReader;
                    try {
                        AccessibleObject getVolumeList =
                                StorageManager.class.getDeclaredMethod(
                                        "getVolumeList", EmptyArrays.NO_PARAMS);
                        getVolumeList.setAccessible(true);
                        volumeListReader = new ReflectiveReader(2, getVolumeList);
                    } catch (Exception e) {
                        // If that lookup fails, MemberReader.EMPTY is read instead, and a failure
                        // from the cast or Arrays.asList is caught by the outer catch.
                        volumeListReader = MemberReader.EMPTY;
                    }
                    it = java.util.Arrays.asList(
                            (StorageVolume[]) volumeListReader.get(storageManager)).iterator();
                }
                // Each volume's root is read reflectively from its mPath field, the same way for
                // both sources of volumes.
                MemberReader reader = ReflectUtil.field(StorageVolume.class, "mPath");
                while (it.hasNext()) {
                    StorageVolume volume = (StorageVolume) it.next();
                    if (volume.isRemovable()) {
                        if (NodeLinkConverter.equalsNullSafe(volume.getState(), Environment.MEDIA_MOUNTED)) {
                            File volFile = (File) reader.get(volume);
                            if (volFile != null) {
                                for (File obbDir : obbDirs) {
                                    // An OBB directory matches when its absolute path equals the
                                    // volume's path or lies below it.
                                    if (obbDir != null && PathUtils.isSameOrChild(
                                            obbDir.getAbsolutePath(), volFile.getAbsolutePath())) {
                                        scopedStorageDir = new File(obbDir, "scopedStorage");
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
