/*
 * Declares the single feature the API advertises, CLIENT_TELEMETRY.
 */
package unnamed;

public final class ApiFeatures {
    public static final Feature[] FEATURES = {new Feature("CLIENT_TELEMETRY", 1)};
}
