/*
 * Builds a HashFunction from a name made of the hash name, "with" and the signature name. An
 * unknown hash or signature id throws a Decoder before any verifier is made.
 */
package app.holder;

import java.security.GeneralSecurityException;

import crypto.FlaggedKey;
import primitives.HashFunction;

/**
 * Creates the verifiers for signed handshake elements.
 */
public final class Digest {

    /** Returns a verifier for signatures of the given algorithm pair made with key's private half. */
    public static HashFunction create(Record algorithm, FlaggedKey key) throws Decoder {
        String hash;
        try {
            // Hyphens are dropped, so a name such as SHA-256 becomes SHA256, giving for example
            // SHA256withRSA.
            hash = X1.O_2.hashName(algorithm.hashAlgorithm()).replace("-", "");
        } catch (IllegalArgumentException e) {
            throw new Decoder((short) 47, e);
        }
        String signature;
        switch (algorithm.signatureAlgorithm()) {
            case 1: signature = "RSA"; break;
            case 2: signature = "DSA"; break;
            case 3: signature = "ECDSA"; break;
            default: throw new Decoder((short) 47, null);
        }
        try {
            // key must be a PeerKey, or the cast throws ClassCastException. A failure to set up
            // the verifier becomes description 43.
            return new HashFunction(hash + "with" + signature, ((PeerKey) key).key);
        } catch (GeneralSecurityException e) {
            throw new Decoder((short) 43, e);
        }
    }
}
