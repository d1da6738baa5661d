// Replacement helper placed in the crash-reporting SDK's package: the base of a combined scope
// view (global, isolation and current scope) that lives outside the package and implements
// IScope. IScope names some types that are not public, so the methods using them are implemented
// here, together with the IScope methods the view has no body of its own for, by the view's
// rules: getters return the first value set in current, then isolation, then global; other calls
// go to the scope chosen by resolveScope(null), except options, which belong to the global scope.
package io.sentry;

import io.sentry.featureflags.IFeatureFlagBuffer;
import io.sentry.protocol.FeatureFlags;
import io.sentry.protocol.SentryId;

import java.util.Collection;
import java.util.List;

public abstract class CombinedScopeBase {
    /**
     * Returns the scope of the given type; null means the default scope type.
     */
    public abstract IScope resolveScope(ScopeType scopeType);

    /**
     * Whether the client is the SDK's no-op client, which counts as no client.
     */
    protected static boolean isNoOp(ISentryClient client) {
        return client instanceof NoOpSentryClient;
    }

    private IScope current() {
        return resolveScope(ScopeType.CURRENT);
    }

    private IScope isolation() {
        return resolveScope(ScopeType.ISOLATION);
    }

    private IScope global() {
        return resolveScope(ScopeType.GLOBAL);
    }

    public Session withSession(Scope.IWithSession callback) {
        return resolveScope(null).withSession(callback);
    }

    public Scope.SessionPair startSession() {
        return resolveScope(null).startSession();
    }

    public void withTransaction(Scope.IWithTransaction callback) {
        resolveScope(null).withTransaction(callback);
    }

    public SentryId getLastEventId() {
        SentryId current = current().getLastEventId();
        if (!SentryId.EMPTY_ID.equals(current)) {
            return current;
        }
        SentryId isolation = isolation().getLastEventId();
        if (!SentryId.EMPTY_ID.equals(isolation)) {
            return isolation;
        }
        return global().getLastEventId();
    }

    public FeatureFlags getFeatureFlags() {
        FeatureFlags current = current().getFeatureFlags();
        if (current != null) {
            return current;
        }
        FeatureFlags isolation = isolation().getFeatureFlags();
        if (isolation != null) {
            return isolation;
        }
        return global().getFeatureFlags();
    }

    /**
     * Returns one scope's buffer, the first non-null of current, isolation and global, unlike the
     * SDK's combined scope view, which merges the buffers of all three scopes.
     */
    public IFeatureFlagBuffer getFeatureFlagBuffer() {
        IFeatureFlagBuffer current = current().getFeatureFlagBuffer();
        if (current != null) {
            return current;
        }
        IFeatureFlagBuffer isolation = isolation().getFeatureFlagBuffer();
        if (isolation != null) {
            return isolation;
        }
        return global().getFeatureFlagBuffer();
    }

    public void replaceOptions(SentryOptions options) {
        global().replaceOptions(options);
    }

    public void bindClient(ISentryClient client) {
        resolveScope(null).bindClient(client);
    }

    public void addAttachment(Attachment attachment) {
        resolveScope(null).addAttachment(attachment);
    }

    public void addBreadcrumb(Breadcrumb breadcrumb) {
        resolveScope(null).addBreadcrumb(breadcrumb);
    }

    public void addFeatureFlag(String flag, Boolean result) {
        resolveScope(null).addFeatureFlag(flag, result);
    }

    public void clearAttachments() {
        resolveScope(null).clearAttachments();
    }

    public void clearSession() {
        resolveScope(null).clearSession();
    }

    public void removeContexts(String key) {
        resolveScope(null).removeContexts(key);
    }

    public void removeExtra(String key) {
        resolveScope(null).removeExtra(key);
    }

    public void removeTag(String key) {
        resolveScope(null).removeTag(key);
    }

    public void setActiveSpan(ISpan span) {
        resolveScope(null).setActiveSpan(span);
    }

    public void setContexts(String key, Object value) {
        resolveScope(null).setContexts(key, value);
    }

    public void setContexts(String key, Boolean value) {
        resolveScope(null).setContexts(key, value);
    }

    public void setContexts(String key, String value) {
        resolveScope(null).setContexts(key, value);
    }

    public void setContexts(String key, Number value) {
        resolveScope(null).setContexts(key, value);
    }

    public void setContexts(String key, Collection<?> value) {
        resolveScope(null).setContexts(key, value);
    }

    public void setContexts(String key, Object[] value) {
        resolveScope(null).setContexts(key, value);
    }

    public void setContexts(String key, Character value) {
        resolveScope(null).setContexts(key, value);
    }

    public void setExtra(String key, String value) {
        resolveScope(null).setExtra(key, value);
    }

    public void setFingerprint(List<String> fingerprint) {
        resolveScope(null).setFingerprint(fingerprint);
    }

    public void setLevel(SentryLevel level) {
        resolveScope(null).setLevel(level);
    }

    public void setRequest(io.sentry.protocol.Request request) {
        resolveScope(null).setRequest(request);
    }

    public void setTag(String key, String value) {
        resolveScope(null).setTag(key, value);
    }
}
