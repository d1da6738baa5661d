// Replacement for a renamed crypto-library type: the parameters a signature verifier is made for.
// The program only passes it to Wrapper's verifier constructor, which keeps the kind alone.
package signing;

/**
 * Names the digest a signature verifier is made for.
 */
public final class SignerParams {
    public final String digestAlgorithm;

    public SignerParams(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }
}
