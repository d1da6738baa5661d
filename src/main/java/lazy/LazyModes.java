package lazy;

/**
 * Modes of lazy initialisation.
 */
public final class LazyModes {
    /** Synchronized: one thread computes the value, the others wait for it. */
    public static final int DEFAULT = 0;
}
