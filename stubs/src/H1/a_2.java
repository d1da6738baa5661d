// Replacement for a renamed helper the code shrinker left where a cast could never succeed.
package H1;

import java.util.Iterator;

/**
 * Builds the exceptions for code that meets an object of a kind this program has no class for.
 */
public final class a_2 {
    private a_2() {
    }

    /** Takes the next listener of iterator and returns the exception for it: no menu provider is of its kind. */
    public static ClassCastException i(Iterator<?> iterator) {
        return new ClassCastException(String.valueOf(iterator.next()) + " is not a menu provider");
    }
}
