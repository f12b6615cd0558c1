/*
 * call() runs one action chosen by mode. Mode 3 returns AppState.load(), modes outside 0 to 4
 * return TaskFlags.value(), and all others return Markers.VALUE.
 */
package unnamed;

import com.velrivia.ipc.MundoTunnel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class ModeTask implements NullaryFunction {
    public final int mode;

    public ModeTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object call() {
        Markers markers = Markers.VALUE;
        switch (mode) {
            case 0:
                break;
            case 1:
                MundoTunnel.startService("", -1);
                break;
            case 2:
                // Mode 2 first points AppState.nextTask at a mode 4 task, which only returns the
                // marker. It then hands the futures of five AppConfigTask jobs to a UiTaskRunnable
                // on the main handler; a submit failure is swallowed.
                AppState.nextTask = new ModeTask(4);
                try {
                    ExecutorService executor = Dispatch.executor;
                    Future[] futures = {executor.submit(new AppConfigTask(9)), executor.submit(new AppConfigTask(10)), executor.submit(new AppConfigTask(11)), executor.submit(new AppConfigTask(5)), executor.submit(new AppConfigTask(6))};
                    AppState.mainHandler.post(new UiTaskRunnable(9, futures));
                } catch (Exception e) {
                }
                return markers;
            case 3:
                return AppState.load();
            case 4:
                return markers;
            default:
                return TaskFlags.value();
        }
        return markers;
    }
}
