/*
 * Turns URL-safe Base64 into the standard alphabet without adding padding: " ab-_ " gives "ab+/".
 */
package unnamed;

public final class Base64Text {
    /** Trims the text and maps the URL-safe alphabet ('-', '_') to the standard one. */
    public static String normalize(String text) {
        return text.trim().replace('-', '+').replace('_', '/');
    }
}
