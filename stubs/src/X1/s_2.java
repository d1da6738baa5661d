// Replacement for a renamed TLS-library type: the client-side context of one connection.
package X1;

import java.security.SecureRandom;

/**
 * Holds the random sources, the security parameters and the versions of a connection.
 */
public final class s_2 {
    /** Counter shared by all contexts, bumped once per context. */
    public static long f;

    public V1.a_2 a;
    public SecureRandom b;
    public l_2 c;
    /** Client version. */
    public g d;
    /** Server version. */
    public g e;
}
