/*
 * Starts the stored intent as an activity from the app context, steering implicit intents to a
 * preferred package.
 */
package unnamed;

import android.content.Intent;

/** Mode 0: starts an intent on the host, in preferredPackage when one is given. */
public final class StartActivityRunnable implements Runnable {
    public final int mode;
    public final Intent intent;
    public final String preferredPackage;

    public StartActivityRunnable(int mode, Intent intent, String preferredPackage) {
        this.mode = mode;
        this.intent = intent;
        this.preferredPackage = preferredPackage;
    }

    @Override
    public void run() {
        // Works on a copy so the stored intent keeps its flags; FLAG_ACTIVITY_NEW_TASK is needed
        // because the app context is not an activity.
        Intent target = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An explicit component already picks the target, so the package is set only for implicit
        // intents.
        if (preferredPackage != null && target.getComponent() == null) {
            target.setPackage(preferredPackage);
        }
        try {
            // A RuntimeException from the start, such as no matching activity, is dropped.
            AppEnvironment.appContext.startActivity(target);
        } catch (RuntimeException e) {
        }
    }
}
