// Replacement for a renamed crypto-library type: a DER writer made for a nested value.
package u1;

import java.io.ByteArrayOutputStream;

import io.sentry.T1;

/**
 * A writer on the same bytes as the one that made it, of the given kind: 0 from T1.x, 1 from
 * T1.y.
 */
public class U_2 extends T1 {
    public final int kind;

    public U_2(int kind, ByteArrayOutputStream out) {
        super(out);
        this.kind = kind;
    }
}
