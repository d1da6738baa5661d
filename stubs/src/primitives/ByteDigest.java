// Replacement for a renamed crypto-library type: a keyed MAC, backed by javax.crypto.
package primitives;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC with a fixed key; reset() starts a new MAC under the same key.
 */
public final class ByteDigest {
    public final Mac mac;

    public ByteDigest(String algorithm, byte[] key, int offset, int length) throws GeneralSecurityException {
        this.mac = Mac.getInstance(algorithm);
        this.mac.init(new SecretKeySpec(key, offset, length, algorithm));
    }

    public void update(byte[] data, int offset, int length) {
        mac.update(data, offset, length);
    }

    public void updateByte(byte value) {
        mac.update(value);
    }

    public void reset() {
        mac.reset();
    }

    /** Finishes the MAC and resets it. */
    public byte[] doFinal() {
        return mac.doFinal();
    }
}
