/*
 * Checks how many arguments a named call got and throws IllegalArgumentException with the name and
 * counts; requireMinArgs("f", 2, [x]) fails with "f requires at least 2 arguments, got 1".
 */
package unnamed;

import java.util.List;

public final class ArgumentChecks {
    public static void requireMinArgs(String name, int count, List args) {
        if (args.size() < count) {
            throw new IllegalArgumentException(name + " requires at least " + count + " arguments, got " + args.size());
        }
    }

    public static void requireMaxArgs(String name, int count, List args) {
        if (args.size() > count) {
            throw new IllegalArgumentException(name + " takes at most " + count + " arguments, got " + args.size());
        }
    }
}
