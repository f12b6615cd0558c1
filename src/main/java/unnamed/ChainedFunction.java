/*
 * Packs several Guava AsyncFunction steps into one class. kind picks the step and target holds the
 * object that step acts on, so the two must match or the casts in apply fail. Kinds 0 to 4 each
 * return a future; any other kind merges two IOExceptions and throws.
 */
package unnamed;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.io.IOException;
import java.util.concurrent.Executor;

public final class ChainedFunction implements AsyncFunction {
    public final int kind;
    public final Object target;

    public ChainedFunction(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final ListenableFuture apply(Object obj) {
        switch (this.kind) {
            case 0:
                ConnectionManager manager = (ConnectionManager) this.target;
                int i = ((StatusResult) obj).code;
                // A restart happens only for these codes while the client reports it is not
                // connected; every path still returns an already completed void future.
                if ((i == 29501 || i == 29537 || i == 29538 || i == 29539 || i == 29540 || i == 29541 || i == 29542 || i == 29543 || i == 29544) && !manager.client.isConnected()) {
                    manager.restart();
                }
                return Futures.immediateVoidFuture();
            case 1:
                ChooserDialog j = (ChooserDialog) this.target;
                SelectionResult selection = (SelectionResult) obj;
                ChooserCallable callable = new ChooserCallable(j, selection);
                Executor executor = ((ExecutorProvider) j.provider).getExecutor();
                ListenableFutureTask task = ListenableFutureTask.create(callable);
                // The task is returned without waiting, so the chained future completes once the
                // executor has run the ChooserCallable.
                executor.execute(task);
                return task;
            case 2:
                TaskLoader loader = (TaskLoader) this.target;
                Void ignored = (Void) obj;
                // nonCancellationPropagating stops a cancel of the returned future from cancelling
                // the future held in futureRef.
                return Futures.nonCancellationPropagating((ListenableFuture) loader.futureRef.get());
            case 3:
                return Futures.immediateFuture(((java.util.function.Function) this.target).apply(obj));
            case 4:
                FutureSource source = (FutureSource) this.target;
                SourceEvent event = (SourceEvent) obj;
                return source.provider.obtain();
            default:
                IOException iOException = (IOException) this.target;
                iOException.addSuppressed((IOException) obj);
                throw ChainedFunction.<RuntimeException>rethrow(iOException);
        }
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the IOException, with its suppressed one, leaves
        // apply unwrapped; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
