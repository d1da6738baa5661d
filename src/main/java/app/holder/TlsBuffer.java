/*
 * Base for a handshake's key exchange. Subclasses read the server key exchange body in readFrom
 * and keep the certificate key, the public value and the domain parameters in the fields.
 * validateParameters and readHeader are shared steps. validateParameters rejects weak or
 * out-of-range parameters with a Decoder, and readHeader parses the algorithm pair and signature
 * that come before a signed element.
 */
package app.holder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Vector;

import crypto.DHPublicKey;
import crypto.DomainParameters;
import crypto.FlaggedKey;

/**
 * Key exchange of one handshake: reads the server's signed parameters and keeps the results.
 */
public abstract class TlsBuffer {
    /** Smallest accepted Diffie-Hellman prime, in bits. */
    public static final int MIN_PRIME_BITS = 1024;

    public final int keyExchange;
    public final Vector supportedSignatureAlgorithms;
    /** The connection's TlsContext. */
    public Object owner;
    /** The server's certificate key. */
    public FlaggedKey flag;
    /** The server's Diffie-Hellman public value. */
    public DHPublicKey host;
    public DomainParameters domainParameters;

    public TlsBuffer(int keyExchange, Vector supportedSignatureAlgorithms) {
        this.keyExchange = keyExchange;
        this.supportedSignatureAlgorithms = supportedSignatureAlgorithms;
    }

    /** Reads the server key exchange message body. */
    public abstract void readFrom(ByteArrayInputStream inputStream) throws IOException;

    /** Rejects a prime shorter than MIN_PRIME_BITS and a generator outside 2 .. p-2. */
    public static void validateParameters(DomainParameters params) throws Decoder {
        BigInteger two = BigInteger.valueOf(2);
        // Example: a 1023-bit prime fails with description 71 before the second check runs.
        if (params.prime.bitLength() < MIN_PRIME_BITS) {
            throw new Decoder((short) 71, null);
        }
        // The second check is on order, bounded by the prime: with prime 23 it accepts 2 to 21 and
        // throws description 47 otherwise.
        if (params.order.compareTo(two) < 0 || params.order.compareTo(params.prime.subtract(two)) > 0) {
            throw new Decoder((short) 47, null);
        }
    }

    /**
     * Reads a signed element's header: the hash and signature algorithm pair, kept in L, and the
     * signature, kept in M.
     */
    public io.sentry.internal.debugmeta.c_2 readHeader(ByteArrayInputStream inputStream) throws IOException {
        DataInputStream data = new DataInputStream(inputStream);
        // Two unsigned bytes build the pair in that order. A 16-bit length then gives the
        // signature size, up to 65535 bytes; short input ends in EOFException from readFully.
        X1.n_2 algorithm = new X1.n_2((short) data.readUnsignedByte(), (short) data.readUnsignedByte());
        byte[] signature = new byte[data.readUnsignedShort()];
        data.readFully(signature);
        io.sentry.internal.debugmeta.c_2 signed = new io.sentry.internal.debugmeta.c_2(12, false);
        signed.L = algorithm;
        signed.M = signature;
        return signed;
    }
}
