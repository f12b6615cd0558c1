/*
 * A script value for a failed evaluation: it always tests false and keeps its message.
 */
package unnamed;

/** The result of a failed evaluation. */
public final class ErrorValue implements Value {
    public final String message;

    public ErrorValue(String message) {
        this.message = message;
    }

    @Override
    public Boolean asBoolean() {
        return Boolean.FALSE;
    }
}
