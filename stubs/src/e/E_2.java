// Replacement for a renamed library class: array membership helpers used by the TLS client.
package e;

/**
 * Array helpers.
 */
public final class E_2 {

    /** Returns whether the array holds the value. */
    public static boolean p(int[] array, int value) {
        if (array != null) {
            for (int item : array) {
                if (item == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Returns whether the array holds the value. */
    public static boolean q(short[] array, short value) {
        if (array != null) {
            for (short item : array) {
                if (item == value) {
                    return true;
                }
            }
        }
        return false;
    }
}
