// Replacement for a renamed TLS-library type: a buffer of bytes read, replayed into a verifier.
package ciphers;

import java.io.ByteArrayOutputStream;

import primitives.HashFunction;

/**
 * Collects bytes, then hands them all to a signature verifier.
 */
public final class TlsStream extends ByteArrayOutputStream {

    public void copyTo(HashFunction verifier) {
        verifier.update(count, buf);
    }
}
