/*
 * Listener type: implementers receive each event as a Payload in onEvent.
 */
package unnamed;

public interface Callback {
    void onEvent(Payload event);
}
