/*
 * Runs twice: first on a background thread to read the selected chain, then on the main thread,
 * where it posted itself, to write the results into the home views. The fragment's statusText and
 * validUntil fields carry the values between the two runs.
 */
package unnamed;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.velrivia.ui.MundoButton;

import java.util.List;

/** Finds the selected node's name and certificate validity in the background, then shows them on home. */
public final class HomeStatusTask implements Runnable {
    public final Activity activity;
    public final StatusFragment fragment;
    public final AbilityBinding binding;
    public final int mode;

    public HomeStatusTask(Activity activity, StatusFragment fragment, AbilityBinding binding, int mode) {
        this.activity = activity;
        this.fragment = fragment;
        this.binding = binding;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Any thread other than main does the lookup; the main thread only draws.
        if (!Looper.getMainLooper().isCurrentThread()) {
            List<OutboundEntry> chain = AppConfig.selectedChain;
            Long expire = null;
            for (OutboundEntry node : chain) {
                // Keeps the earliest expiry among the nodes that have one and skips nodes without
                // one.
                if (node.expire != null && (expire == null || node.expire < expire)) expire = node.expire;
            }
            fragment.statusText = chain.isEmpty() ? "" : chain.get(0).name;
            // expire is in seconds, so with expire 1000 and a clock of 400000 ms, validUntil is
            // 600 seconds left. It is null when no node has an expiry.
            fragment.validUntil = expire == null ? null : expire - System.currentTimeMillis() / 1000;
            activity.runOnUiThread(this);
            return;
        }
        // An empty status, as for an empty chain, leaves the secondary text as it was.
        if (fragment.statusText.length() > 0) ((TextView) binding.secondaryView).setText(fragment.statusText);
        fragment.update((MundoButton) binding.primaryView, (TextView) binding.quaternaryView);
    }
}
