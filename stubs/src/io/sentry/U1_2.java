// Replacement for a renamed class of the crash-reporting SDK that R8 made from several small
// lambdas; the int picks which one. The program only creates it (kind 0, held by the SDK's
// executor in app.holder.DataHolder) and calls nothing on it.
package io.sentry;

/**
 * One of several merged small tasks, chosen by kind.
 */
public final class U1_2 {
    public final int kind;

    public U1_2(int kind) {
        this.kind = kind;
    }
}
