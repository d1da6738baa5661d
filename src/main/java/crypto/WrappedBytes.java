/*
 * Another value plus its own copy of the first length bytes of source.
 */
package crypto;

import cipher.Value;

public final class WrappedBytes implements Value {

    public final byte[] data;
    public final Value wrapped;

    public WrappedBytes(final Value wrapped, final byte[] source, final int length) {
        this.data = new byte[length];
        this.wrapped = wrapped;
        System.arraycopy(source, 0, this.data, 0, length);
    }
}
