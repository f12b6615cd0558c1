/*
 * Holds a constant key for log metadata.
 */
package unnamed;

public final class LogTag {
    /** Metadata key of an explicit Android log tag. */
    public static final String LOG_TAG = "tag";
}
