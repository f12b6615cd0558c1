package unnamed;

/** Reads a member of a target object. */
public abstract class ReaderFactory {
    /** Reads nothing: every read is null. */
    public static final ReaderFactory EMPTY = new ReflectiveReader(0, null);

    public abstract Object get(Object target);

    /** Sets the field of a field reader; other readers ignore it. */
    public abstract void set(Object target, Object value);
}
