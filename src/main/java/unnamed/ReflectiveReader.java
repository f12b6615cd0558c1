/*
 * Reads or writes a reflected field, or calls a no-argument method, on a target given per call;
 * the kind fixed at construction picks which one.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** kind 0 reads null, 1 the field's value, 2 the result of the no-argument method. */
public final class ReflectiveReader extends MemberReader {
    public final int kind;
    public final AccessibleObject member;

    public ReflectiveReader(int kind, AccessibleObject member) {
        this.kind = kind;
        this.member = member;
    }

    @Override
    public Object get(Object target) {
        try {
            // Kind 1 casts member to Field and kind 2 casts it to Method, so the member passed in
            // must match its kind or the cast fails.
            switch (kind) {
                case 1:
                    return ((Field) member).get(target);
                case 2:
                    return ((Method) member).invoke(target);
                default:
                    return null;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void set(Object target, Object value) {
        try {
            // Only kind 1 writes; for a method reader or kind 0 the call does nothing.
            if (kind == 1) {
                ((Field) member).set(target, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
