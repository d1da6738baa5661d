/*
 * Keeps a private copy of length bytes taken from data at offset.
 */
package crypto;

import cipher.Value;

public final class ByteSlice implements Value {

    public final byte[] key;

    public ByteSlice(final byte[] data, int offset, int length) {
        this.key = new byte[length];
        System.arraycopy(data, offset, this.key, 0, length);
    }
}
