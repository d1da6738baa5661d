package app.holder;

/**
 * A hash and signature algorithm pair, as a signed handshake element names them.
 */
public abstract class Record {

    /** TLS hash algorithm id (2 SHA-1, 4 SHA-256, 5 SHA-384, 6 SHA-512). */
    public abstract short hashAlgorithm();

    /** TLS signature algorithm id (1 RSA, 2 DSA, 3 ECDSA). */
    public abstract short signatureAlgorithm();
}
