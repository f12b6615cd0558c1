/*
 * Wraps a Provider whose obtain yields a Guava ListenableFuture on demand.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

/** Gives a new future from its provider on each event. */
public final class FutureSource {
    public final Provider provider;

    public FutureSource(Provider provider) {
        this.provider = provider;
    }

    public interface Provider {
        /**
         * Implementations return the future to wait on; the source keeps only the provider.
         */
        ListenableFuture obtain();
    }
}
