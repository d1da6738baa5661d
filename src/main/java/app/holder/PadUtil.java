/*
 * Derives TLS key material. deriveKeyBlock joins the negotiated randoms into a seed and passes it,
 * with the master secret, to prf, which runs the HMAC-based expansion. isSsl and deriveKeyBlock
 * both need the context to be a TlsContext, or the cast fails.
 */
package app.holder;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key derivation shared by the TLS record ciphers and the handshake.
 */
public final class PadUtil {
    public static final byte[] defaultBytes = new byte[0];

    /** Returns whether the connection runs SSL 3.0. */
    public static boolean isSsl(IntTable context) {
        return ((TlsContext) context).readKey.isLegacy();
    }

    /** Derives length bytes of key material from the master secret and both randoms. */
    public static byte[] deriveKeyBlock(IntTable context, int length) throws Decoder {
        Settings settings = ((TlsContext) context).settings;
        byte[] seed = new byte[settings.serverRandom.length + settings.clientRandom.length];
        // The server random goes first and the client random second, the order that key expansion
        // uses.
        System.arraycopy(settings.serverRandom, 0, seed, 0, settings.serverRandom.length);
        System.arraycopy(settings.clientRandom, 0, seed, settings.serverRandom.length, settings.clientRandom.length);
        return prf(settings.prfMac, settings.masterSecret, "key expansion", seed, length);
    }

    /** The TLS 1.2 pseudo-random function P_hash(secret, label + seed) over the given HMAC. */
    public static byte[] prf(String macAlgorithm, byte[] secret, String label, byte[] seed, int length) throws Decoder {
        try {
            Mac mac = Mac.getInstance(macAlgorithm);
            mac.init(new SecretKeySpec(secret, macAlgorithm));
            // The label bytes come before the seed in the data that every step hashes.
            byte[] labelBytes = label.getBytes("US-ASCII");
            byte[] labelSeed = new byte[labelBytes.length + seed.length];
            System.arraycopy(labelBytes, 0, labelSeed, 0, labelBytes.length);
            System.arraycopy(seed, 0, labelSeed, labelBytes.length, seed.length);
            byte[] out = new byte[length];
            byte[] a = labelSeed;
            // A length of 0 skips the loop and returns an empty array.
            for (int position = 0; position < length; ) {
                // a holds A(i): the first pass hashes label and seed, and each later pass hashes
                // the previous A.
                a = mac.doFinal(a);
                mac.update(a);
                // doFinal resets the Mac, so each chunk is HMAC(A(i) + labelSeed) on a fresh
                // state. Example: 40 bytes with HmacSHA256 take all 32 bytes of the first chunk
                // and 8 of the second.
                byte[] chunk = mac.doFinal(labelSeed);
                int n = Math.min(chunk.length, length - position);
                System.arraycopy(chunk, 0, out, position, n);
                position += n;
            }
            return out;
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            // Any setup failure becomes a Decoder with description 80.
            throw new Decoder((short) 80, e);
        }
    }
}
