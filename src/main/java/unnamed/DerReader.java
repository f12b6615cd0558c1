/*
 * Walks DER-encoded bytes one tag-length-value element at a time. Each call returns a header and
 * moves pos past that element's contents.
 */
package unnamed;

/** Reads DER elements one after another from pos. */
public final class DerReader {
    public int pos;
    public final byte[] der;

    public DerReader(int pos, byte[] der) {
        this.pos = pos;
        this.der = der;
    }

    /** The header of the element at pos; pos moves past the element. */
    public TlvHeader readNext() {
        int tag = der[pos] & 0xFF;
        // Short form: a length byte below 0x80 is the length itself, so 0x05 means five content
        // bytes.
        int length = der[pos + 1] & 0xFF;
        int start = pos + 2;
        // Long form: the low seven bits count the length bytes that follow, read big-endian. For
        // example, 30 82 01 00 gives tag 0x30, count 2 and length 256, with contents starting four
        // bytes after the tag.
        if ((length & 0x80) != 0) {
            int count = length & 0x7F;
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (der[start++] & 0xFF);
            }
        }
        TlvHeader header = new TlvHeader(tag, start, start + length);
        // Jumping to the end skips any nested elements, so the next call reads the following
        // sibling.
        pos = header.end;
        return header;
    }
}
