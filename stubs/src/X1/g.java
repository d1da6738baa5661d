// Replacement for a renamed TLS-library type: a protocol version, under the short names the
// client hello code uses; the version logic is app.holder.KeyMaterial's.
package X1;

/**
 * A TLS protocol version.
 */
public final class g extends app.holder.KeyMaterial {
    /** TLS 1.2. */
    public static final g f = new g(0x0303);

    public final int a;

    public g(int version) {
        super(version);
        this.a = version;
    }

    /** Returns whether this is a datagram version. */
    public boolean d() {
        return isDatagram();
    }

    /** Returns the stream-TLS version this version stands for. */
    public g b() {
        app.holder.KeyMaterial normalized = normalized();
        return normalized == this ? this : new g(normalized.version);
    }

    /** Returns whether this version is the same as, or earlier than, other. */
    public boolean e(g other) {
        return notAfter(other);
    }
}
