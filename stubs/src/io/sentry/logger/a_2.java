// Replacement for the renamed log-entry interface of the crash-reporting SDK.
package io.sentry.logger;

import io.sentry.SentryLogLevel;

/**
 * Emits structured log entries.
 */
public interface a_2 {
    /** Emits one entry at level; template is formatted with args. */
    void i(SentryLogLevel level, SentryLogParameters parameters, String template, Object... args);
}
