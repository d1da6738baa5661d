// Replacement for a renamed crypto-library type: the raw RSA operation a signature check runs with
// a public key.
package engine;

import java.math.BigInteger;

import crypto.FlaggedKey;
import keys.PublicKeyParams;

/**
 * Raises a block to the key's exponent modulo its modulus.
 */
public final class Signer {
    private PublicKeyParams key;

    /** Takes the public key; the operation is the same in both directions. */
    public void init(boolean forEncryption, FlaggedKey key) {
        this.key = (PublicKeyParams) key;
    }

    /** Processes the first length bytes of data; the result has no leading zero bytes. */
    public byte[] process(int length, byte[] data) {
        if (key == null) {
            throw new IllegalStateException("RSA engine not initialised");
        }
        byte[] block = new byte[length];
        System.arraycopy(data, 0, block, 0, length);
        BigInteger input = new BigInteger(1, block);
        if (input.compareTo(key.modulus) >= 0) {
            throw new IllegalArgumentException("input too large for RSA cipher.");
        }
        byte[] output = input.modPow(key.exponent, key.modulus).toByteArray();
        // forEncryption is ignored, so the output is always trimmed, whereas the library's RSA
        // engine pads it to the modulus's byte length when encrypting.
        if (output[0] == 0 && output.length > 1) {
            byte[] trimmed = new byte[output.length - 1];
            System.arraycopy(output, 1, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return output;
    }
}
