// Replacement for a renamed crypto-library type: a digest-based random generator.
package V1;

import K1.d_2;

/**
 * Random generator that digests seed material into a seed and draws output by digesting the seed
 * with a counter. Fields are set by the owner before use.
 */
public final class a_2 extends prng.Slot {
    /** Counter mixed into each output block. */
    public long a;
    /** Counter mixed into each reseed. */
    public long b;
    public d_2 c;
    /** Current seed, one digest long. */
    public byte[] d;
    /** Current output state, one digest long. */
    public byte[] e;

    /** Mixes a long into the seed. */
    public synchronized void a(long material) {
        for (int i = 0; i < 8; i++) {
            c.update((byte) material);
            material >>>= 8;
        }
        c.update(d, 0, d.length);
        c.a(0, d);
    }

    @Override
    public void fill(byte[] bytes) {
        e(bytes);
    }

    /** Fills bytes with output drawn from the seed. */
    public synchronized void e(byte[] bytes) {
        int used = e.length;
        for (int i = 0; i < bytes.length; i++) {
            if (used == e.length) {
                long counter = a++;
                c.update(d, 0, d.length);
                c.update(e, 0, e.length);
                for (int k = 0; k < 8; k++) {
                    c.update((byte) counter);
                    counter >>>= 8;
                }
                c.a(0, e);
                if ((a & 0x3ff) == 0) {
                    long reseed = b++;
                    c.update(d, 0, d.length);
                    for (int k = 0; k < 8; k++) {
                        c.update((byte) reseed);
                        reseed >>>= 8;
                    }
                    c.a(0, d);
                }
                used = 0;
            }
            bytes[i] = e[used++];
        }
    }
}
