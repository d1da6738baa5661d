// Replacement for a renamed crypto-library type: a DER primitive, written through io.sentry.T1.
package u1;

import java.io.IOException;

import io.sentry.T1;

/**
 * A DER primitive; it is its own encoding.
 */
public abstract class p_2 implements d_2 {

    @Override
    public p_2 b() {
        return this;
    }

    /** Writes this primitive, tag included, to out. */
    public abstract void j(T1 out) throws IOException;
}
