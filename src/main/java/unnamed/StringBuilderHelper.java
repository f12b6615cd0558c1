package unnamed;

/**
 * Appends strings in order to the caller's builder and returns that same builder or its text; a
 * null part appends "null".
 */
public final class StringBuilderHelper {
    public static StringBuilder appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }

    public static String appendAllAndBuild(StringBuilder builder, String... parts) {
        return appendAll(builder, parts).toString();
    }
}
