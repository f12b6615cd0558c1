/*
 * Holds Kotlin's suspension marker, read once when the class loads. A result is compared with it
 * by identity.
 */
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class CoroutineState {
    /** What a suspending call returns when it suspended. */
    public static final Object COROUTINE_SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();
}
