/*
 * Posted to the main thread: mode 1 reschedules itself every second to refresh the traffic label,
 * and mode 9 blocks until each start-up future is done.
 */
package unnamed;

import android.text.format.Formatter;
import android.widget.TextView;

import com.velrivia.ipc.MundoTunnel;

import java.util.concurrent.Future;

/**
 * Tasks on the main thread: 1 ticks home's label each second while connected (traffic so far and
 * per second); 9 waits for the start-up jobs, in order, and rethrows a failure.
 */
public final class UiTaskRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public UiTaskRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 1: {
                StatusFragment fragment = (StatusFragment) target;
                // The loop ends without reposting once the view binding is gone or the session
                // ends.
                if (fragment.binding == null || !AppConfig.isSessionActive()) return;
                TextView label = (TextView) fragment.binding.quaternaryView;
                // Per second figure: the label is refreshed every 1000 ms, so e.g. totals of 3000
                // then 5000 bytes show 2000 bytes per second.
                long now = MundoTunnel.obtainTrafficBytes();
                label.setText(Formatter.formatShortFileSize(label.getContext(), now) + " · " + Formatter.formatShortFileSize(label.getContext(), now - fragment.trafficBytes) + "/s");
                // The total is saved for the next tick's difference.
                fragment.trafficBytes = now;
                label.postDelayed(this, 1000);
                break;
            }
            case 9:
                try {
                    // Futures are awaited in array order, so a later failure is only seen after
                    // the earlier ones finish.
                    for (Future future : (Future[]) target) {
                        future.get();
                    }
                } catch (Exception e) {
                    // An execution failure or an interrupt leaves as an unchecked RuntimeException
                    // wrapping the cause.
                    throw new RuntimeException(e);
                }
                break;
            default:
                break;
        }
    }
}
