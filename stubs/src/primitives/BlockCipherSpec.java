// Replacement for a renamed crypto-library type: a block cipher engine, backed by javax.crypto.
package primitives;

/**
 * Names a JDK block cipher and its block size.
 */
public final class BlockCipherSpec {
    public final String algorithm;
    public final int size;

    public BlockCipherSpec(String algorithm, int size) {
        this.algorithm = algorithm;
        this.size = size;
    }

    public int blockSize() {
        return size;
    }
}
