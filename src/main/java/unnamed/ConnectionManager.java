/*
 * Restarts a client's connection by closing it and opening it again.
 */
package unnamed;

/** Keeps a service client connected. */
public final class ConnectionManager {
    public final UtilityClient client;

    public ConnectionManager(UtilityClient client) {
        this.client = client;
    }

    public void restart() {
        // Disconnect runs first, so connect starts from a closed client.
        client.disconnect();
        client.connect();
    }
}
