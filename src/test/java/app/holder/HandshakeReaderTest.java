/*
 * Builds ServerKeyExchange bodies signed with a freshly made RSA key and feeds them to a
 * HandshakeReader set up with both hello randoms and that public key. One test checks that a
 * changed server random or a changed parameter byte fails verification with alert 51
 * (decrypt_error). The other checks that a correctly signed public value of 1 or p - 1 gives alert
 * 47 (illegal_parameter), and a 512-bit prime gives alert 71 (insufficient_security).
 */
package app.holder;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's signed Diffie-Hellman parameters in a DHE handshake (J12): what the signature
 * binds, and which values are refused.
 */
public class HandshakeReaderTest {

    private static final SecureRandom random = new SecureRandom();
    private static final byte[] clientRandom = new byte[32];
    private static final byte[] serverRandom = new byte[32];
    private static KeyPair server;
    private static BigInteger prime;

    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        server = generator.generateKeyPair();
        // A 1024-bit prime serves as p; body always uses 2 as the generator.
        prime = BigInteger.probablePrime(1024, random);
        random.nextBytes(clientRandom);
        random.nextBytes(serverRandom);
    }

    private static void number(DataOutputStream out, BigInteger value) throws Exception {
        byte[] bytes = value.toByteArray();
        // toByteArray adds a leading zero byte when the top bit is set, and the field holds only
        // the unsigned magnitude: 255 gives {0, 0xFF} and is written as length 1 and byte 0xFF.
        int skip = bytes[0] == 0 && bytes.length > 1 ? 1 : 0;
        out.writeShort(bytes.length - skip);
        out.write(bytes, skip, bytes.length - skip);
    }

    /** A ServerKeyExchange body: p, g and Ys, then a SHA-256 RSA signature over the randoms signed and the three. */
    private static byte[] body(BigInteger p, BigInteger y, byte[] signedServerRandom) throws Exception {
        ByteArrayOutputStream params = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(params);
        number(out, p);
        number(out, BigInteger.valueOf(2));
        number(out, y);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(server.getPrivate());
        signer.update(clientRandom);
        signer.update(signedServerRandom);
        // params is read before the algorithm bytes and the signature are written, so the
        // signature covers exactly p, g and Ys after the two randoms.
        signer.update(params.toByteArray());
        byte[] signature = signer.sign();
        // TLS 1.2 algorithm codes: 4 is SHA-256 and 1 is RSA.
        out.writeByte(4);
        out.writeByte(1);
        out.writeShort(signature.length);
        out.write(signature);
        return params.toByteArray();
    }

    /** Reads body as the client of this handshake does; returns the alert it raises, or -1 with the value kept. */
    private static int read(byte[] body, BigInteger expected) throws Exception {
        TlsContext context = new TlsContext();
        context.settings = new Settings();
        context.settings.clientRandom = clientRandom;
        context.settings.serverRandom = serverRandom;
        HandshakeReader reader = new HandshakeReader(5, null);
        reader.owner = context;
        reader.flag = new PeerKey(server.getPublic());
        try {
            reader.readFrom(new ByteArrayInputStream(body));
        } catch (Decoder alert) {
            return alert.description;
        }
        // Only an accepted body gets here, and the reader must keep Ys exactly as it was sent.
        assertEquals(expected, reader.host.publicValue);
        return -1;
    }

    @Test
    public void theSignatureMustCoverBothRandomsAndTheParameters() throws Exception {
        BigInteger y = BigInteger.valueOf(2).modPow(new BigInteger(256, random), prime);
        assertEquals(-1, read(body(prime, y, serverRandom), y));
        // Replayed from another handshake: signed with another server random.
        assertEquals(51, read(body(prime, y, new byte[32]), y));
        byte[] altered = body(prime, y, serverRandom);
        // p takes bytes 0 to 129 and g bytes 130 to 132, and Ys starts at byte 135 after its
        // length, so byte 200 falls inside Ys.
        altered[200] ^= 1;
        assertEquals(51, read(altered, y));
    }

    @Test
    public void signedButUnsafeValuesAreRefused() throws Exception {
        // Public values 1 and p-1 give a known shared secret; both are out of 2 .. p-2.
        assertEquals(47, read(body(prime, BigInteger.ONE, serverRandom), null));
        assertEquals(47, read(body(prime, prime.subtract(BigInteger.ONE), serverRandom), null));
        BigInteger small = BigInteger.probablePrime(512, random);
        // The signature is valid and 5 lies in range, so only the 512-bit prime can cause the
        // refusal.
        assertEquals(71, read(body(small, BigInteger.valueOf(5), serverRandom), null));
    }
}
