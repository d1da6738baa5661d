/*
 * Plain holder of public state that the record and handshake classes cast their owner to and read
 * directly.
 */
package app.holder;

import java.security.SecureRandom;

import prng.Slot;

public final class TlsContext implements SecureContext, IntTable {
    public Slot entropySource;
    public Settings settings;
    public SecureRandom random;
    public KeyMaterial readKey;
    public KeyMaterial writeKey;
    public static long startTime = System.nanoTime();
}
