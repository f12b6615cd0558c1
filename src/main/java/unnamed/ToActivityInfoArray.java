/*
 * Wraps list-to-array conversion as a UnaryFunction that turns a List of ActivityInfo into an
 * ActivityInfo[].
 */
package unnamed;

import android.content.pm.ActivityInfo;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ToActivityInfoArray extends FunctionReferenceImpl implements UnaryFunction {
    /**
     * The shared instance carries Kotlin function-reference metadata that names
     * ArraysKt.toTypedArray with arity 1.
     */
    public static final ToActivityInfoArray instance = new ToActivityInfoArray(1, ArraysKt.class, "toTypedArray", "toTypedArray(Ljava/util/Collection;)[Ljava/lang/Object;", 1);

    @Override
    public final Object invoke(Object value) {
        List activityInfos = (List) value;
        // A zero-length array lets toArray allocate one of the right size; a non-ActivityInfo
        // element raises ArrayStoreException.
        return (ActivityInfo[]) activityInfos.toArray(new ActivityInfo[0]);
    }

    public ToActivityInfoArray(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
