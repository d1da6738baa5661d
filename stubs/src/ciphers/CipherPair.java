// Replacement for a renamed crypto-library type: cipher block chaining over a block cipher, backed
// by javax.crypto for the block operation.
package ciphers;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cipher.Value;
import crypto.ByteSlice;
import crypto.WrappedBytes;
import primitives.BlockCipherSpec;

/**
 * CBC mode: each block is chained with the previous ciphertext block, the first with the IV.
 */
public final class CipherPair {
    public final Object cipher;
    private boolean encrypting;
    private byte[] key;
    private byte[] chain;
    private Cipher block;

    public CipherPair(BlockCipherSpec cipher) {
        this.cipher = cipher;
    }

    /**
     * Sets the direction and the IV; a key slice wrapped with the IV also sets the key, otherwise
     * the earlier key stays.
     */
    public void init(boolean encrypt, Value params) {
        WrappedBytes withIv = (WrappedBytes) params;
        if (withIv.wrapped != null) {
            this.key = ((ByteSlice) withIv.wrapped).key;
        }
        BlockCipherSpec spec = (BlockCipherSpec) this.cipher;
        if (withIv.data.length != spec.blockSize()) {
            throw new IllegalArgumentException("IV must be one block long");
        }
        this.chain = withIv.data.clone();
        this.encrypting = encrypt;
        try {
            this.block = Cipher.getInstance(spec.algorithm + "/ECB/NoPadding");
            this.block.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(this.key, spec.algorithm));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Processes one block from in at inOff into out at outOff; the two may overlap exactly. */
    public int processBlock(int inOff, int outOff, byte[] in, byte[] out) {
        int size = chain.length;
        byte[] input = java.util.Arrays.copyOfRange(in, inOff, inOff + size);
        try {
            if (encrypting) {
                for (int i = 0; i < size; i++) {
                    input[i] ^= chain[i];
                }
                block.doFinal(input, 0, size, chain, 0);
                System.arraycopy(chain, 0, out, outOff, size);
            } else {
                byte[] plain = block.doFinal(input);
                for (int i = 0; i < size; i++) {
                    out[outOff + i] = (byte) (plain[i] ^ chain[i]);
                }
                chain = input;
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return size;
    }
}
