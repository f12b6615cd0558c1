package unnamed;

/** A one-argument function. */
public interface TaskCleaner {
    Object invoke(Object value);
}
