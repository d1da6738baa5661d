// Replacement for a renamed int-callback interface of the androidx libraries.
package u0;

/**
 * Told of two int values; implementors may ignore either.
 */
public interface a_2 {
    void e(int value);

    void o(int value);
}
