package unnamed;

/** Told when a client failed to connect. */
public interface FailedListener {
}
