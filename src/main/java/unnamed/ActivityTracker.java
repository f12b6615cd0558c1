/*
 * Adds up engaged time from the timestamps the caller passes in.
 */
package unnamed;

/** Counts the time the user engages with the app. */
public final class ActivityTracker {
    public final TrackerService owner;
    public long lastUpdate;
    public long engagedMillis;

    public ActivityTracker(TrackerService owner) {
        this.owner = owner;
    }

    /** Adds the time since the last update; false when none passed and the update is not forced. */
    public boolean update(boolean foreground, boolean force, long now) {
        // The first call measures from lastUpdate 0; a forced call with an earlier time adds a
        // negative span, e.g. 1000 then 900 takes 100 off.
        long engaged = now - lastUpdate;
        lastUpdate = now;
        if (engaged <= 0 && !force) {
            return false;
        }
        engagedMillis += engaged;
        return true;
    }
}
