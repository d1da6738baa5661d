/*
 * Holds one static scaling helper for stored positions.
 */
package app.util;

/**
 * Arithmetic on positions kept in multiplied form.
 */
public final class FixedMath {

    /**
     * Returns the stored position advanced by the bytes written since it was read: start plus
     * (index - realStart) steps of step. realStart is the plain index that start stood for.
     */
    public static int offsetPosition(int index, int realStart, int step, int start) {
        // Example: start 400, realStart 10, index 13 and step 8 give 400 + 3 * 8 = 424.
        return start + (index - realStart) * step;
    }
}
