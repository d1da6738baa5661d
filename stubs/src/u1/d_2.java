// Replacement for a renamed crypto-library type: a value that can be written as DER.
package u1;

/**
 * A value with a DER form.
 */
public interface d_2 {
    /** Returns the primitive that encodes this value. */
    p_2 b();
}
