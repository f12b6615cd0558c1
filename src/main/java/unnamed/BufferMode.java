/*
 * What a full buffer does with a new value: wait for room, or discard the oldest or the newest
 * value.
 */
package unnamed;

/** What a full buffer does with a new value. */
public enum BufferMode {
    SUSPEND,
    DROP_OLDEST,
    DROP_LATEST
}
