package unnamed;

/** Told when a client connects and when it fails. */
public interface ClientConnectionListener extends ConnectedListener, FailedListener {
}
