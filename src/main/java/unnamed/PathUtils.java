/*
 * A prefix check for slash-separated paths.
 */
package unnamed;

public final class PathUtils {
    /** Whether path is base or lies below it. */
    public static boolean isSameOrChild(String path, String base) {
        // Matching only at a slash keeps "/data/app2" from counting as below "/data/app".
        return path.equals(base) || path.startsWith(base.endsWith("/") ? base : base + "/");
    }
}
