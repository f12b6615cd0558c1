package unnamed;

import java.util.Collection;

public final class SizeUtils {
    /** The size of a collection, else 10 as a capacity guess. */
    public static int sizeOf(Iterable items) {
        // A list of 3 gives 3; an Iterable that is not a Collection gives 10 without being
        // iterated.
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
