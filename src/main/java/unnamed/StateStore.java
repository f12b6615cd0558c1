/*
 * Mutable holder of the last measurement timestamp.
 */
package unnamed;

/** The measurement state kept between runs. */
public final class StateStore {
    public long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
