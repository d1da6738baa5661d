// Replacement for a renamed scope callback of the crash-reporting SDK's fragment integration:
// hands out the current scope's transaction.
package io.sentry.android.fragment;

import intrinsics.ValueHolder;

import io.sentry.IScope;
import io.sentry.ScopeCallback;

/**
 * Stores the scope's transaction in a holder.
 */
public final class c_2 implements ScopeCallback {
    public final ValueHolder holder;
    public final int kind;

    public c_2(ValueHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run(IScope scope) {
        holder.value = scope.getTransaction();
    }
}
