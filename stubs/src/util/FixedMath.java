// Replacement for renamed library helpers (string and array utilities).
package util;

public final class FixedMath {
    private FixedMath() {}

    /** Returns a copy of data from index from up to, not including, to. */
    public static byte[] copyOfRange(byte[] data, int from, int to) {
        return java.util.Arrays.copyOfRange(data, from, to);
    }

    /** Compares two arrays in time that depends only on their length. */
    public static boolean constantTimeEquals(byte[] a, byte[] b) {
        return java.security.MessageDigest.isEqual(a, b);
    }

    /**
     * Returns first followed by second.
     */
    public static String join(String first, String second) {
        return first.concat(second);
    }
}
