// Replacement for a renamed TLS-library type: a hash and signature algorithm pair.
package X1;

/**
 * Hash algorithm a and signature algorithm b, as the signature_algorithms extension lists them.
 */
public final class n_2 {
    public final short a;
    public final short b;

    public n_2(short hash, short signature) {
        this.a = hash;
        this.b = signature;
    }
}
