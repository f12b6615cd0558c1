package unnamed;

/** The route of a request. */
public final class RequestRouteParams {
}
