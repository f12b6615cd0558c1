package unnamed;

/** A client kept by ClientUtils. */
public final class ClientHolder {
}
