/*
 * Builds a MemberReader over one declared field found by name, and falls back to the shared
 * MemberReader.EMPTY when the lookup or the access change fails.
 */
package unnamed;

import java.lang.reflect.Field;

public final class ReflectUtil {
    /** A reader of the declared field, or MemberReader.EMPTY if there is none. */
    public static MemberReader field(Class owner, String name) {
        // getDeclaredField looks only at owner itself and not at its superclasses, so an inherited
        // field also ends in the catch.
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return new ReflectiveReader(1, field);
        } catch (Exception e) {
            return MemberReader.EMPTY;
        }
    }
}
