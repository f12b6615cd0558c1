/*
 * Carries the integer status code of a finished call.
 */
package unnamed;

/** The status code of a finished call. */
public final class StatusResult {
    public final int code;

    public StatusResult(int code) {
        this.code = code;
    }
}
