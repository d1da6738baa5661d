// Replacement for a renamed crypto-library type: the buffer that keeps the handshake messages.
package S1;

import java.io.ByteArrayOutputStream;

/**
 * Collects every handshake message in order, so the transcript can be hashed at any point.
 */
public final class c_2 extends ByteArrayOutputStream {
}
