/*
 * Flagged key tied to optional domain parameters, compared and hashed on the flag and parameters;
 * subclasses add their own value on top of these checks.
 */
package crypto;

public abstract class KeyParameters extends FlaggedKey {

    public final DomainParameters parameters;

    public KeyParameters(boolean flag, DomainParameters parameters) {
        super(flag);
        this.parameters = parameters;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when the flags match and both have null parameters or their parameters are equal.
        if (obj instanceof KeyParameters) {
            KeyParameters keyParameters = (KeyParameters) obj;
            if (this.flag != keyParameters.flag) {
                return false;
            }
            DomainParameters parameters;
            if ((parameters = this.parameters) == null) {
                return keyParameters.parameters == null;
            }
            return parameters.equals(keyParameters.parameters);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 0 for a true flag and 1 for false, then XORs the parameters' hash when
        // present, so keys equal by equals hash alike.
        int result = this.flag ? 0 : 1;
        DomainParameters domainParameters = this.parameters;
        if (domainParameters != null) {
            result = result ^ domainParameters.hashCode();
        }
        return result;
    }
}
