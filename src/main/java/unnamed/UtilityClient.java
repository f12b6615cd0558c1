/*
 * Lifecycle of a bound service client: connect, disconnect and ask whether it is connected.
 */
package unnamed;

/** A client of a bound service. */
public interface UtilityClient {
    void connect();

    void disconnect();

    boolean isConnected();
}
