/*
 * Adapts WindowService's finish and task-id calls to a one-argument function over an activity
 * token, with the mode choosing which call runs.
 */
package unnamed;

import android.os.IBinder;

/** Modes 11 to 14 finish an activity token; 15 to 17 give its host task id. */
public final class ActivityTokenCall implements UnaryFunction {
    public final int mode;

    public ActivityTokenCall(int mode) {
        this.mode = mode;
    }

    @Override
    public Object invoke(Object token) {
        IBinder binder = (IBinder) token;
        try {
            switch (mode) {
                case 11:
                    WindowService.finishActivityViaClient(binder);
                    break;
                case 12:
                    WindowService.finishActivityViaTaskManager(binder);
                    break;
                case 13:
                    WindowService.finishActivity(binder);
                    break;
                case 14:
                    WindowService.finishActivityLegacy(binder);
                    break;
                case 15:
                    return WindowService.getTaskIdViaClient(binder);
                case 16:
                    return WindowService.getTaskIdViaTaskManager(binder);
                default:
                    // Every mode other than 11 to 16 asks the activity manager for the task id.
                    return WindowService.getTaskIdViaActivityManager(binder);
            }
        } catch (Exception e) {
        }
        // Failures are swallowed and give null, as the finish modes do, so for modes 11 to 14 a
        // null result can't tell success from failure.
        return null;
    }
}
