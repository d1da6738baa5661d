// Replacement for the renamed Kotlin collection helpers: only the joining of elements into text.
package Z0;

import g1.l_2;

public final class c_2 {
    private c_2() {}

    /**
     * Joins the elements into one string, each rendered by transform (or String.valueOf when
     * transform is null). Bit 0 of defaults set means the separator is the default ", ".
     */
    public static String C0(Iterable items, CharSequence separator, l_2 transform, int defaults) {
        // Kotlin's joinToString also takes a prefix, a postfix and a limit, but this stub has none
        // of them.
        CharSequence between = (defaults & 1) != 0 ? ", " : separator;
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                builder.append(between);
            }
            first = false;
            builder.append(transform != null ? transform.b(item) : String.valueOf(item));
        }
        return builder.toString();
    }
}
