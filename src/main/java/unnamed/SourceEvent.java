package unnamed;

/** An event that asks a FutureSource for a new future. */
public final class SourceEvent {
}
