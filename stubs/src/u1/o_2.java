// Replacement for a renamed crypto-library type: the DER writer for implicitly tagged values.
package u1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import io.sentry.T1;

/**
 * Writes to the same bytes as the writer it was made for, but while L is set it drops the next
 * byte, the primitive's own tag, so that the caller's tag written before stands in its place.
 */
public class o_2 extends T1 {
    /** Set to drop the next byte written. */
    public boolean L;

    public o_2(ByteArrayOutputStream out) {
        super(out);
    }

    @Override
    public void M(int value) throws IOException {
        if (L) {
            L = false;
            return;
        }
        super.M(value);
    }
}
