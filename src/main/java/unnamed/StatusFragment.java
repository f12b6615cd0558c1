/*
 * Drives the home screen. onCreateView inflates the layout, keeps the binding, wires the main
 * button and info label, shows session state through update and starts a HomeStatusTask in the
 * background. While resumed, the fragment sits in AppConfig.sessionListeners and may have
 * updateTask queued on the time label; onPause undoes both.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrivia.ipc.MundoGlobalService;
import com.velrivia.ipc.MundoTunnel;
import com.velrivia.mconnect.R;
import com.velrivia.ui.MundoButton;

import java.util.ArrayList;
import java.util.Locale;

public final class StatusFragment extends Fragment {

    public static final int DEFAULT = 0;
    /**
     * Set in onCreateView and read in onResume and onPause; if creation failed before it was set,
     * those methods throw inside their try blocks and do nothing.
     */
    public AbilityBinding binding;
    /**
     * A single shared instance, so removeCallbacks in onPause cancels what onResume posted.
     */
    public final UiTaskRunnable updateTask = new UiTaskRunnable(1, this);
    /**
     * Seconds of signature validity left. When no session is active, null leaves the time label
     * unchanged, and zero or less shows the expired message.
     */
    public Long validUntil;
    public String statusText = "";
    public long trafficBytes;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            final Activity activity = getActivity();
            AbilityBinding currentBinding = AbilityBinding.inflateHomeAbility(inflater);
            final TextView lb_info = (TextView) currentBinding.secondaryView;
            final TextView lb_time = (TextView) currentBinding.quaternaryView;
            final MundoButton flip = (MundoButton) currentBinding.primaryView;
            binding = currentBinding;

            flip.setOnClickListener(new ActionButtonListener(activity, this, 0));

            update(flip, lb_time);

            lb_info.setOnClickListener(new NodeLabelListener(this, activity, 1));

            if (statusText.length() > 0) lb_info.setText(statusText);

            BackgroundExecutor.runInBackground(new HomeStatusTask(activity, this, currentBinding, 1));

            return currentBinding.rootView;

        } catch (final Exception ignored) {
        }
        // Null when any step above threw, so the fragment has no view.
        return null;
    }

    void update(MundoButton flip, TextView lb_time) {
        // With an active session, the button shows R.string.disconnected, is set active, and the
        // time label becomes visible with no new text. Otherwise the label gets text only when
        // validUntil is set; with neither, nothing changes.
        final Long valid_until = validUntil;

        if (AppConfig.isSessionActive()) {

            flip.setText(R.string.disconnected);
            flip.setActive(true);

            lb_time.setVisibility(View.VISIBLE);

        } else if (valid_until != null) {

            lb_time.setVisibility(View.VISIBLE);
            lb_time.setText(
                    valid_until > 0
                            ? "Signature validity remaining " + formatDuration(valid_until)
                            : "Signature expired, please update your subscription.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            final AbilityBinding currentBinding = binding;
            TextView lb_time = (TextView) currentBinding.quaternaryView;

            trafficBytes = MundoTunnel.obtainTrafficBytes();

            // updateTask is posted for 1000 ms later, and only when a session is active and the
            // time label is visible.
            if (AppConfig.isSessionActive() && lb_time.getVisibility() == View.VISIBLE)
                lb_time.postDelayed(updateTask, 1000);

            // Keyed by this fragment, so onPause removes it with the same key.
            AppConfig.sessionListeners.put(this, new HomeSessionListener(0, this, currentBinding));

        } catch (final Throwable ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            AppConfig.sessionListeners.remove(this);
            final AbilityBinding currentBinding = binding;
            TextView lb_time = (TextView) currentBinding.quaternaryView;
            lb_time.removeCallbacks(updateTask);

        } catch (final Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code with RESULT_OK sends ACTION_SHUTDOWN to MundoGlobalService; any
        // other result is ignored.
        if (requestCode == 10010 && resultCode == Activity.RESULT_OK) {
            try {
                Activity activity = getActivity();

                Intent intent = new Intent(activity, MundoGlobalService.class);

                intent.setAction(Intent.ACTION_SHUTDOWN);

                activity.startService(intent);

            } catch (Exception ignored) {
            }
        }
    }

    public static String formatDuration(final long seconds) {
        // Leftover seconds are dropped. For 93784 s: minutes 1563, hours 26, days 1, h 2, m 3,
        // printed as "1d2h3m" below Android N. Under 60 s, no part is added.
        final long minutes = seconds / 60;
        final long hours = minutes / 60;
        final long days = hours / 24;
        final long h = hours - (days * 24);
        final long m = minutes - (hours * 60);

        final StringBuilder sb = new StringBuilder();

        // From Android N the same parts go through MeasureFormat, using short unit names in the
        // default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final ArrayList<Measure> list = new ArrayList<>();
            if (days > 0) list.add(new Measure(days, MeasureUnit.DAY));
            // A nonzero larger unit forces the smaller ones in even when they are zero; for
            // example, 86400 s gives 1d0h0m.
            if (h > 0 || days > 0) list.add(new Measure(h, MeasureUnit.HOUR));
            if (m > 0 || h > 0 || days > 0) list.add(new Measure(m, MeasureUnit.MINUTE));

            final MeasureFormat mf =
                    MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.SHORT);

            return mf.formatMeasures(list.toArray(new Measure[0]));

        } else {
            if (days > 0) {
                sb.append(days);
                sb.append("d");
            }
            if (h > 0 || days > 0) {
                sb.append(h);
                sb.append("h");
            }
            if (m > 0 || h > 0 || days > 0) {
                sb.append(m);
                sb.append("m");
            }
            return sb.toString();
        }
    }

}
