// Replacement for a renamed byte-packing helper of a bundled crypto library.
package bytes;

/**
 * Packs numbers into byte arrays.
 */
public final class Bytes {

    private Bytes() {
    }

    /**
     * Writes value into out[offset..offset + 8), most significant byte first.
     */
    public static void writeLongBigEndian(int offset, long value, byte[] out) {
        for (int i = 7; i >= 0; i--) {
            out[offset + i] = (byte) value;
            value >>>= 8;
        }
    }
}
