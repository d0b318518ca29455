/*
 * Holds a position-bit count plus, with the second constructor, an LzmaDecoder and a table of
 * OwnerRef entries. That table has 1 << (i + i2) entries, each owning itself and a fresh 768-short
 * array, with mask 2^i2 - 1. For example, i=1 and i2=2 give mask 3 and 8 entries. The first
 * constructor leaves mask at -1 and creates no table.
 */
package app.inflate;

import literals.OwnerRef;
import lzma.LzmaDecoder;

public final class Deflate64Window {
    public Object decoder;
    public int mask;
    public final int posBits;
    public Object slots;

    public Deflate64Window(int i) {
        this.mask = -1;
        this.posBits = i;
    }

    public Deflate64Window(LzmaDecoder lzmaDecoder, int i, int i2) {
        this.decoder = lzmaDecoder;
        this.posBits = i;
        this.mask = (1 << i2) - 1;
        int i3 = 1 << (i + i2);
        this.slots = new OwnerRef[i3];
        for (int i4 = 0; i4 < i3; i4++) {
            OwnerRef ownerRef = new OwnerRef(0);
            ownerRef.owner = this;
            ownerRef.probabilities = new short[768];
            ((OwnerRef[]) this.slots)[i4] = ownerRef;
        }
    }
}
