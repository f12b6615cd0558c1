/*
 * Subclasses define get and set for one member; EMPTY is a ReflectiveReader built from 0 and null.
 */
package unnamed;

/** Reads a member of a target object. */
public abstract class MemberReader {
    /** Reads nothing: every read is null. */
    public static final MemberReader EMPTY = new ReflectiveReader(0, null);

    public abstract Object get(Object target);

    /** Sets the field of a field reader; other readers ignore it. */
    public abstract void set(Object target, Object value);
}
