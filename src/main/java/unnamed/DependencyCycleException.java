/*
 * A runtime exception that carries a kind code alongside its message.
 */
package unnamed;

public final class DependencyCycleException extends RuntimeException {
    public final int kind;

    public DependencyCycleException(int kind, String message) {
        super(message);
        this.kind = kind;
    }
}
