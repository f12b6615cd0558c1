package unnamed;

import java.util.concurrent.Future;

/** Tasks on the main thread: 9 waits for the start-up jobs, in order, and rethrows a failure. */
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
            case 9:
                try {
                    for (Future future : (Future[]) target) {
                        future.get();
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                break;
            default:
                break;
        }
    }
}
