/*
 * Parses the server's Diffie-Hellman values from a stream into a DHPublicKey held by the returned
 * ChainReader. parse reads prime, generator and public value in that order through readNumber,
 * then builds the key. If DHPublicKey or DomainParameters rejects the values with
 * IllegalArgumentException, that becomes a Decoder carrying description 47.
 */
package app.holder;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import crypto.DHPublicKey;
import crypto.DomainParameters;

/**
 * Reads the server's Diffie-Hellman parameters: prime, generator and public value, each as a
 * 16-bit length and an unsigned big-endian number.
 */
public final class ChainReader {
    public final DHPublicKey value;

    public ChainReader(DHPublicKey value) {
        this.value = value;
    }

    public static ChainReader parse(InputStream input) throws IOException {
        DataInputStream data = new DataInputStream(input);
        BigInteger prime = readNumber(data);
        BigInteger generator = readNumber(data);
        BigInteger publicValue = readNumber(data);
        try {
            return new ChainReader(new DHPublicKey(publicValue, new DomainParameters(prime, generator, null, 0)));
        } catch (IllegalArgumentException e) {
            throw new Decoder((short) 47, e);
        }
    }

    private static BigInteger readNumber(DataInputStream data) throws IOException {
        // The 16-bit length allows up to 65535 bytes, and a length of 0 yields zero. If the stream
        // ends early, readFully throws EOFException.
        byte[] bytes = new byte[data.readUnsignedShort()];
        data.readFully(bytes);
        // Signum 1 reads the bytes as non-negative, so a leading 0xff byte does not make the
        // number negative.
        return new BigInteger(1, bytes);
    }
}
