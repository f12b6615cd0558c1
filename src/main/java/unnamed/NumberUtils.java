/*
 * Parses decimal text and turns any NumberFormatException into null.
 */
package unnamed;

public final class NumberUtils {
    /** A decimal int with an optional sign, or null when the text is not one (or overflows). */
    public static Integer parseIntOrNull(String text) {
        try {
            // "-42" gives -42, while "4.2", null and "2147483648" all give null.
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
