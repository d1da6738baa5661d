/*
 * Plain holder of per-connection values. PadUtil.deriveKeyBlock reads both randoms, the master
 * secret and prfMac, so these must be set before key expansion.
 */
package app.holder;

/**
 * Values negotiated for one TLS connection that its record ciphers and key exchange read.
 */
public final class Settings {
    public byte[] clientRandom;
    public byte[] serverRandom;
    public byte[] masterSecret;
    /** HMAC algorithm of the connection's pseudo-random function. */
    public String prfMac = "HmacSHA256";
    /** MAC over the ciphertext (encrypt-then-MAC) instead of over the plaintext. */
    public boolean explicitNonce;
    /** Pad CBC records only to the next block, without random extra blocks. */
    public boolean minimalPadding;
}
