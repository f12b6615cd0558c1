/*
 * A host part on a worker that holds an upload task recording when it started.
 */
package unnamed;

import android.os.SystemClock;

/** Starts the upload of the collected measurements. */
public final class UploadScheduler extends TrackerService {
    public final UploadTask uploadTask = new UploadTask();

    public UploadScheduler(MeasurementHost host, TaskExecutor worker) {
        super(host, worker);
    }

    public static final class UploadTask {
        /**
         * -1 until startUpload runs.
         */
        public long startedAt = -1;

        public void startUpload() {
            // elapsedRealtime is monotonic and counts deep sleep, so wall clock changes do not
            // shift it.
            startedAt = SystemClock.elapsedRealtime();
        }
    }
}
