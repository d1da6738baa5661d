// Replacement for the renamed JSON object-writer interface of the crash-reporting SDK. Its
// implementer in the program (TaggedDelegate) is called directly, never through this type, so the
// interface names no members.
package io.sentry;

/**
 * Writes an object as JSON.
 */
public interface X0_2 {
}
