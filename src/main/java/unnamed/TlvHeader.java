/*
 * Holds a parsed tag and the bounds of its content; e.g. start 2 and end 7 mean 5 content bytes.
 */
package unnamed;

/** A DER tag with the bounds of its content: start inclusive, end exclusive. */
public final class TlvHeader {
    public final int tag;
    public final int start;
    public final int end;

    public TlvHeader(int tag, int start, int end) {
        this.tag = tag;
        this.start = start;
        this.end = end;
    }
}
