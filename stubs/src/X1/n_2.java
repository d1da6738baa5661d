// Replacement for a renamed TLS-library type: a hash and signature algorithm pair, the same thing
// as app.holder.Record under the short names the client hello code uses.
package X1;

/**
 * Hash algorithm a and signature algorithm b, as the signature_algorithms extension lists them.
 */
public final class n_2 extends app.holder.Record {
    public final short a;
    public final short b;

    public n_2(short hash, short signature) {
        this.a = hash;
        this.b = signature;
    }

    @Override
    public short hashAlgorithm() {
        return a;
    }

    @Override
    public short signatureAlgorithm() {
        return b;
    }
}
