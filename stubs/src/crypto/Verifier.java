// Replacement for the renamed signature-check interface of a bundled crypto library.
package crypto;

import java.io.IOException;

/**
 * Checks a signature over the bytes fed to it.
 */
public interface Verifier {
    /** Prepares for a new check with the public key. */
    void init(FlaggedKey key);

    /** Feeds the first length bytes of bytes. */
    void update(int length, byte[] bytes) throws IOException;

    /** Whether signature is valid for the bytes fed so far. */
    boolean verify(byte[] signature) throws IOException;
}
