/*
 * Two small string joiners: one wraps a decimal number in a prefix and a suffix, the other extends
 * a StringBuilder.
 */
package text;

/**
 * String joining helpers.
 */
public final class Stepper {

    /**
     * Returns prefix, the number and suffix joined, e.g. ("<col=ffff00>", 250, "</col>") gives
     * "<col=ffff00>250</col>".
     */
    public static String format(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }

    /**
     * Appends first and second to builder and returns the builder's text.
     */
    public static String appendTo(StringBuilder builder, String first, String second) {
        // The builder changes in place, so its earlier text stays in front: a builder holding "a",
        // given "b" and "c", returns "abc".
        return builder.append(first).append(second).toString();
    }
}
