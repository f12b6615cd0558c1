package unnamed;

/** Background jobs: 0 and 1 tell the listeners that a session started or stopped. */
public final class BackgroundTask2 implements Runnable {
    public final int mode;

    public BackgroundTask2(int mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
            case 1:
                boolean active = AppConfig.isSessionActive();
                for (TaskCleaner listener : AppConfig.cache.values()) {
                    listener.invoke(active);
                }
                break;
            default:
                break;
        }
    }
}
