/*
 * Small static helpers: a log tag from a dotted source name, an add of a suppressed exception that
 * skips self-suppression, and an unwrap of a completion state that returns it unchanged.
 */
package unnamed;

public final class LogTags {
    /** State of a completion that waits for its children. */
    public static final Symbol UNSET = new Symbol(1, "COMPLETING_WAITING_CHILDREN");

    /** The Android log tag for a source name: its simple name, at most 23 characters. */
    public static String of(String source) {
        // A name such as "a.b.Tracker" gives "Tracker"; a name without a dot is kept whole,
        // because lastIndexOf returns -1 and the substring starts at 0.
        String tag = source.substring(source.lastIndexOf('.') + 1);
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    public static void addSuppressed(Throwable target, Throwable suppressed) {
        // Throwable.addSuppressed throws IllegalArgumentException when an exception would suppress
        // itself, so that case is skipped.
        if (target != suppressed) {
            target.addSuppressed(suppressed);
        }
    }

    /** Completion states are stored unboxed, so the state is the value. */
    public static Object unwrap(Object state) {
        return state;
    }
}
