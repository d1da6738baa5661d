// Replacement for a renamed class of the crash-reporting SDK. The program only names it as the
// type of a value it stores (TaggedDelegate's tag 28) and calls nothing on it.
package io.sentry;

/**
 * A value handed to TaggedDelegate together with a rate.
 */
public class Q2 {
}
