// Replacement for the crash-reporting SDK's scopes interface under its renamed name, with the two
// renamed calls the fragment code makes: r() reads the options, s() configures the current scope.
package io.sentry;

/**
 * The SDK's scopes, as the fragment lifecycle callbacks use them.
 */
public interface Y_2 extends IScopes {
    default SentryOptions r() {
        return getOptions();
    }

    default void s(ScopeCallback callback) {
        configureScope(callback);
    }
}
