/*
 * Flagged key that can carry elliptic-curve domain parameters; the one-argument constructor leaves
 * them null.
 */
package crypto;

public abstract class AsymmetricKey extends FlaggedKey {
    public Object parameters;

    public AsymmetricKey(boolean flag, ECDomainParameters parameters) {
        super(flag);
        this.parameters = parameters;
    }

    public AsymmetricKey(boolean flag) {
        super(flag);
    }
}
