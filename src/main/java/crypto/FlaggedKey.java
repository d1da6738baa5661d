/*
 * Base value type carrying one boolean fixed at construction.
 */
package crypto;

import cipher.Value;

public abstract class FlaggedKey implements Value {
    public final boolean flag;

    public FlaggedKey(boolean flag) {
        this.flag = flag;
    }
}
