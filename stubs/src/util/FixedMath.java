// Replacement for renamed library helpers (string and array utilities).
package util;

public final class FixedMath {
    private FixedMath() {}

    /**
     * Returns first followed by second.
     */
    public static String join(String first, String second) {
        return first.concat(second);
    }
}
