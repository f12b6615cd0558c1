/*
 * String and list helpers shaped like Kotlin's join, first and copy functions.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringJoiner;

public final class ListUtils {
    /**
     * Joins the items with the separator. mask is the Kotlin default mask: bit 1 and bit 2 mean
     * prefix and postfix are defaulted (""); the limit and transform are always defaulted here.
     */
    public static String join(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Object transform, int mask) {
        // Example: items a and b with separator ", ", prefix "[" and postfix "]" give [a, b] with
        // mask 0, and a, b with mask 6.
        StringJoiner joiner = new StringJoiner(separator, (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix);
        for (Object item : items) {
            // String.valueOf prints a null item as null, and transform is never used.
            joiner.add(String.valueOf(item));
        }
        return joiner.toString();
    }

    public static Object first(List items) {
        // An empty list throws instead of returning null.
        if (items.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return items.get(0);
    }

    /** A copy of the items. */
    public static <T> List<T> toIterable(Iterable<T> items) {
        // The copy is a new ArrayList, so later changes to items do not reach it.
        List<T> copy = new ArrayList<>();
        for (T item : items) {
            copy.add(item);
        }
        return copy;
    }
}
