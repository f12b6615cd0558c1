package unnamed;

import java.util.StringJoiner;

public final class ListUtils {
    /**
     * Joins the items with the separator. mask is the Kotlin default mask: bit 1 and bit 2 mean
     * prefix and postfix are defaulted (""); the limit and transform are always defaulted here.
     */
    public static String join(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Object transform, int mask) {
        StringJoiner joiner = new StringJoiner(separator, (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix);
        for (Object item : items) {
            joiner.add(String.valueOf(item));
        }
        return joiner.toString();
    }
}
