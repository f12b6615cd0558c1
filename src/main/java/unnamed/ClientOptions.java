/*
 * Carries the API name given to the telemetry client.
 */
package unnamed;

/** Options of the telemetry API. */
public final class ClientOptions {
    public final String apiName;

    public ClientOptions(String apiName) {
        this.apiName = apiName;
    }
}
