/*
 * Wraps a PublicKey as a FlaggedKey, so that Digest.create can cast back and hand the key to its
 * verifier.
 */
package app.holder;

import java.security.PublicKey;

import crypto.FlaggedKey;

/**
 * The public key of the peer's certificate, which its handshake signatures are checked against.
 */
public final class PeerKey extends FlaggedKey {
    public final PublicKey key;

    public PeerKey(PublicKey key) {
        super(false);
        this.key = key;
    }
}
