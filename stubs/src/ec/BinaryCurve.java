// Replacement for a renamed crypto-library type: a curve over a binary field. The curves of this
// program (ec.Curve) are prime-field curves only, so no curve is ever a BinaryCurve; the
// signature check still asks.
package ec;

/**
 * A curve over a binary field.
 */
public interface BinaryCurve {
    /** Whether the curve is a Koblitz curve (a of 0 or 1 and b of 1). */
    boolean isKoblitz();
}
