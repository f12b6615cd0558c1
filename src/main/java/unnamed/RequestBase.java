/*
 * Base of requests that carry the route parameters they were built with.
 */
package unnamed;

/** A request along a route. */
public abstract class RequestBase {
    public final RequestRouteParams params;

    public RequestBase(RequestRouteParams params) {
        this.params = params;
    }
}
