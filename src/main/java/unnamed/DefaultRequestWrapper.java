/*
 * RequestBase subclass that only forwards RequestRouteParams to its superclass.
 */
package unnamed;

public final class DefaultRequestWrapper extends RequestBase {

    public DefaultRequestWrapper(RequestRouteParams requestRouteParams) {
        super(requestRouteParams);
    }
}
