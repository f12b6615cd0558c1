/*
 * Binds a Handler to a looper and checks that the calling thread owns that looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/** The worker thread tasks run on. */
public class TaskExecutor {
    public final Handler handler;

    public TaskExecutor(Looper looper) {
        this.handler = new Handler(looper);
    }

    public void checkOnThread() {
        // myLooper is null on a thread without a looper, so such callers fail the check too.
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
