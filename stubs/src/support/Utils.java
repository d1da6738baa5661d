// Replacement for renamed byte-array helpers of a bundled crypto library (the same helpers as
// util.FixedMath, under the names TaggedDelegate uses).
package support;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Byte-array helpers.
 */
public final class Utils {

    private Utils() {
    }

    /** Compares two arrays in time that depends only on their length. */
    public static boolean constantTimeEquals(byte[] a, byte[] b) {
        return MessageDigest.isEqual(a, b);
    }

    /** Returns a copy of data from index from up to, not including, to. */
    public static byte[] slice(byte[] data, int from, int to) {
        return Arrays.copyOfRange(data, from, to);
    }

    /** Returns a private copy of a session id, so later changes to the caller's array do not reach it. */
    public static byte[] toSessionId(byte[] sessionId) {
        return sessionId.clone();
    }
}
