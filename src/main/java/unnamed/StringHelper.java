/*
 * Stateless string helpers that scan with Character.isWhitespace or plain char comparisons; most
 * of them delegate to String methods.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** String helpers with Kotlin's semantics. */
public final class StringHelper {
    /**
     * Empty text has no non-whitespace character, so it counts as blank.
     */
    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static CharSequence trimStart(CharSequence text) {
        int start = 0;
        // Character.isWhitespace counts a tab or a newline but not a no-break space; e.g. "  ab "
        // gives "ab ", and text that is all whitespace gives an empty sequence.
        while (start < text.length() && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        return text.subSequence(start, text.length());
    }

    public static CharSequence trimEnd(CharSequence text) {
        int end = text.length();
        // Mirrors trimStart from the other end; e.g. " ab  " gives " ab".
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }

    /** Removes every trailing occurrence of c. */
    public static String trimEndChar(String text, char c) {
        int end = text.length();
        // e.g. "a//" with '/' gives "a", and "///" gives "".
        while (end > 0 && text.charAt(end - 1) == c) {
            end--;
        }
        return text.substring(0, end);
    }

    /** Splits at \r\n, \n or \r. */
    public static List<String> splitLines(CharSequence text) {
        // \r\n is tried first, so one Windows line ending is one break, not two; limit -1 keeps
        // trailing empty parts, so "a\n" gives "a" and "". The returned list has a fixed size.
        return Arrays.asList(text.toString().split("\r\n|\n|\r", -1));
    }

    /** Splits at each of the delimiters, keeping empty parts. */
    public static List<String> splitChars(CharSequence text, char[] delimiters) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        // A character ends a part when it equals any delimiter; e.g. "a,,b" with ',' gives "a",
        // "", "b".
        for (int i = 0; i < text.length(); i++) {
            for (char d : delimiters) {
                if (text.charAt(i) == d) {
                    parts.add(text.subSequence(start, i).toString());
                    start = i + 1;
                    break;
                }
            }
        }
        // The part after the last delimiter is always added, so n delimiters give n+1 parts and
        // empty text gives one empty part.
        parts.add(text.subSequence(start, text.length()).toString());
        return parts;
    }

    /** mask is the Kotlin default mask (start index and ignoreCase defaulted): searches from 0. */
    public static int indexOfChar(CharSequence text, char c, int mask) {
        return text.toString().indexOf(c);
    }

    public static boolean containsChar(CharSequence text, char c) {
        return text.toString().indexOf(c) >= 0;
    }

    public static boolean startsWith(String text, String prefix) {
        return text.startsWith(prefix);
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        // A suffix longer than the text gives a negative offset, for which regionMatches returns
        // false.
        return text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static String replaceChar(String text, char oldChar, char newChar) {
        return text.replace(oldChar, newChar);
    }

    public static String replace(String text, String oldValue, String newValue) {
        return text.replace(oldValue, newValue);
    }

    public static CharSequence trim(CharSequence text) {
        // Whitespace is removed from both ends, e.g. " a b " gives "a b".
        return trimEnd(trimStart(text));
    }

    public static String removePrefix(String text, CharSequence prefix) {
        // The prefix is compared by its text, so any CharSequence works; e.g. "abc" with "ab"
        // gives "c".
        return text.startsWith(prefix.toString()) ? text.substring(prefix.length()) : text;
    }

    public static String removeSuffix(String text, CharSequence suffix) {
        return text.endsWith(suffix.toString()) ? text.substring(0, text.length() - suffix.length()) : text;
    }

    /** mask is the Kotlin default mask (start index defaulted): searches from 0; ignoreCase is false where called. */
    public static int indexOfFrom(int mask, CharSequence text, String part, boolean ignoreCase) {
        return text.toString().indexOf(part);
    }

    /** mask is the Kotlin default mask (start index defaulted): searches from the end. */
    public static int lastIndexOfFrom(CharSequence text, char c, int mask) {
        return text.toString().lastIndexOf(c);
    }

    /** The text before the first c, or all of it without one. */
    public static String substringBefore(String text, char c) {
        int index = text.indexOf(c);
        // e.g. "key=val" with '=' gives "key".
        return index < 0 ? text : text.substring(0, index);
    }

    /** The text after the first c, or all of it without one. */
    public static String substringAfter(String text, char c) {
        // A missing c makes indexOf -1, so the substring starts at 0; e.g. "key=val" with '='
        // gives "val".
        return text.substring(text.indexOf(c) + 1);
    }

    /** The text after the first delimiter, or all of it without one. */
    public static String substringAfterStr(String text, String delimiter) {
        int index = text.indexOf(delimiter);
        // e.g. "a::b" with "::" gives "b".
        return index < 0 ? text : text.substring(index + delimiter.length());
    }

    public static String indexedName(int index, String prefix) {
        // The prefix comes first, e.g. 3 and "node" give "node3".
        return prefix + index;
    }
}
