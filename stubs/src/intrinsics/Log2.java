// Replacement for the renamed Kotlin runtime check on non-null parameters; hands the check to the
// Kotlin standard library.
package intrinsics;

import kotlin.jvm.internal.Intrinsics;

/**
 * Checks of Kotlin's null-safety rules.
 */
public final class Log2 {

    private Log2() {
    }

    /**
     * Throws NullPointerException naming the parameter when value is null.
     */
    public static void checkNotNull(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
