package unnamed;

import android.os.IInterface;

/** The app thread of a stub process. */
public interface AppThread extends IInterface {
}
