// Replacement for a renamed crash-reporting SDK transport type that T1's kind 7 makes; nothing reads
// it further, so it has no members.
package io.sentry.transport;

/**
 * A transport object made with no settings.
 */
public final class q_2 {
}
