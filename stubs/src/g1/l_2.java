// Replacement for the renamed Kotlin one-argument function interface.
package g1;

/**
 * A function of one argument.
 */
public interface l_2 {
    /**
     * Applies the function to arg.
     */
    Object b(Object arg);
}
