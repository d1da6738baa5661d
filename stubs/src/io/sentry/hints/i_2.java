// Replacement for a renamed library class with no state of its own; its instances serve as
// distinct objects (a TLS connection locks on one).
package io.sentry.hints;

/**
 * A plain object with identity only.
 */
public final class i_2 {
}
