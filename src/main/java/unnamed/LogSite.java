/*
 * Names the class a log entry came from.
 */
package unnamed;

/** Where an entry was logged. */
public final class LogSite {
    public final String className;

    public LogSite(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
