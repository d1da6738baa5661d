// Replacement for a renamed TLS-library type: the client side of a TLS 1.2 connection. The client
// hello is written by client.TlsSocket; this class reads the server's flight, completes an ECDHE
// key exchange, or a DHE one through app.holder.HandshakeReader, with AES-GCM record protection,
// and carries application data. Cryptographic primitives come from java.security and javax.crypto.
package X1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.crypto.KeyAgreement;

/**
 * TLS 1.2 client protocol. u is the handshake state: 1 hello sent, 2 server hello, 3 server
 * certificate, 4 server key exchange, 6 client finished sent, 7 server cipher change, 16 done.
 * Subclasses supply the transport streams.
 */
public abstract class t_2 {
    /** Blocking mode: the application streams drive the protocol themselves. */
    public boolean A = true;
    /** Application data read from the peer. */
    public final InputStream f;
    /** Application data sent to the peer. */
    public final OutputStream g_2;
    public client.SocketTlsClient B;
    public l_2 o;
    public SecureRandom e_3;
    public s_2 C;
    public final j_2 d = new j_2(this);
    /** Session to resume, or null. */
    public io.sentry.internal.debugmeta.c_2 m;
    /** Offered cipher suites. */
    public int[] q;
    /** Offered compression methods. */
    public short[] r;
    /** Parameters of the session to resume, or null. */
    public m_2 n;
    /** Extensions sent in the client hello. */
    public Hashtable s;
    public volatile int u;
    /** Set once the connection is closed or failed. */
    public volatile boolean h;

    private final ByteArrayOutputStream handshakeInput = new ByteArrayOutputStream();
    private byte[] appData = O_2.a;
    private int appPosition;
    private boolean peerClosed;
    private boolean certificateRequested;
    private X509Certificate[] serverChain;
    private ECParameterSpec curveSpec;
    private ECPoint serverPoint;
    private crypto.DHPublicKey dhServerKey;
    private j_2.Gcm pendingRead;

    public t_2() {
        this.f = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] buf, int offset, int length) throws IOException {
                return readApplicationData(buf, offset, length);
            }

            @Override
            public void close() throws IOException {
                t_2.this.f(true);
            }
        };
        this.g_2 = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] buf, int offset, int length) throws IOException {
                if (h || u != 16) {
                    throw new IOException("TLS connection not open for writing");
                }
                if (length > 0) {
                    d.write((short) 23, buf, offset, length);
                }
            }

            @Override
            public void close() throws IOException {
                t_2.this.f(true);
            }
        };
    }

    /** Returns the stream records are read from. */
    protected abstract InputStream transportInput();

    /** Returns the stream records are written to. */
    protected abstract OutputStream transportOutput();

    /**
     * Writes the extensions whose data is empty (selectEmpty true) or non-empty (false), each as
     * type, length and data.
     */
    public static void r(OutputStream out, Hashtable extensions, boolean selectEmpty) throws IOException {
        Enumeration keys = extensions.keys();
        while (keys.hasMoreElements()) {
            Integer type = (Integer) keys.nextElement();
            byte[] data = (byte[]) extensions.get(type);
            if ((data.length == 0) == selectEmpty) {
                O_2.d(type);
                O_2.u(type, out);
                O_2.d(data.length);
                O_2.u(data.length, out);
                out.write(data);
            }
        }
    }

    /** Closes the connection, telling the peer first when it is still open. */
    public synchronized void f(boolean userCanceled) throws IOException {
        if (h) {
            return;
        }
        h = true;
        try {
            if (u == 16 && !peerClosed) {
                d.write((short) 21, new byte[]{1, 0}, 0, 2);
            }
        } catch (IOException peerGone) {
            // The peer may already have dropped the transport; closing goes on regardless.
        } finally {
            transportOutput().close();
            transportInput().close();
        }
    }

    /** Reads and handles one record. */
    public void o() throws IOException {
        try {
            byte[] record = d.read();
            if (record == null) {
                if (u != 16) {
                    throw new D((short) 40, null);
                }
                peerClosed = true;
                return;
            }
            switch (record[0]) {
                case 20:
                    if (u != 6 || record.length != 2 || record[1] != 1) {
                        throw new D((short) 10, null);
                    }
                    d.setReadCipher(pendingRead);
                    u = 7;
                    break;
                case 21:
                    if (record.length != 3) {
                        throw new D((short) 50, null);
                    }
                    if (record[2] == 0) {
                        peerClosed = true;
                        if (u != 16) {
                            throw new D((short) 40, null);
                        }
                    } else if (record[1] == 2) {
                        h = true;
                        throw new IOException("TLS alert received: " + record[2]);
                    }
                    break;
                case 22:
                    handshakeInput.write(record, 1, record.length - 1);
                    handleHandshakeInput();
                    break;
                case 23:
                    if (u != 16) {
                        throw new D((short) 10, null);
                    }
                    byte[] rest = new byte[appData.length - appPosition + record.length - 1];
                    System.arraycopy(appData, appPosition, rest, 0, appData.length - appPosition);
                    System.arraycopy(record, 1, rest, appData.length - appPosition, record.length - 1);
                    appData = rest;
                    appPosition = 0;
                    break;
                default:
                    throw new D((short) 10, null);
            }
        } catch (D alert) {
            fail(alert.description);
            throw alert;
        } catch (IOException e) {
            h = true;
            throw e;
        }
    }

    private void fail(short description) {
        if (h) {
            return;
        }
        h = true;
        try {
            d.write((short) 21, new byte[]{2, (byte) description}, 0, 2);
            transportOutput().close();
        } catch (IOException ignored) {
        }
    }

    private synchronized int readApplicationData(byte[] buf, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        // Reading drives the protocol itself through blocking calls to o(), and the flag A is
        // never read here, so this stub always works in blocking mode; the library's client can
        // also run non-blocking, where the application feeds it received bytes.
        while (appPosition >= appData.length) {
            if (peerClosed || h) {
                return -1;
            }
            o();
        }
        int n = Math.min(length, appData.length - appPosition);
        System.arraycopy(appData, appPosition, buf, offset, n);
        appPosition += n;
        return n;
    }

    private void handleHandshakeInput() throws IOException {
        byte[] pending = handshakeInput.toByteArray();
        int position = 0;
        while (pending.length - position >= 4) {
            int length = (pending[position + 1] & 0xff) << 16 | (pending[position + 2] & 0xff) << 8 | pending[position + 3] & 0xff;
            if (pending.length - position - 4 < length) {
                break;
            }
            int type = pending[position] & 0xff;
            byte[] body = java.util.Arrays.copyOfRange(pending, position + 4, position + 4 + length);
            byte[] expectedFinished = type == 20 ? verifyData("server finished") : null;
            d.l.b.write(pending, position, 4 + length);
            try {
                handleMessage(type, body, expectedFinished);
            } catch (IndexOutOfBoundsException e) {
                // A message shorter than its fields say is a decode error.
                throw new D((short) 50, e);
            }
            position += 4 + length;
        }
        handshakeInput.reset();
        handshakeInput.write(pending, position, pending.length - position);
    }

    private void handleMessage(int type, byte[] body, byte[] expectedFinished) throws IOException {
        switch (type) {
            case 2:
                expectState(1);
                readServerHello(body);
                u = 2;
                break;
            case 11:
                expectState(2);
                readCertificate(body);
                u = 3;
                break;
            case 12:
                expectState(3);
                readServerKeyExchange(body);
                u = 4;
                break;
            // The request's contents are ignored, and sendClientFlight answers it with an empty
            // certificate list. The library's client would instead ask its authentication for
            // credentials, and could send a certificate and a CertificateVerify message.
            case 13:
                expectState(4);
                certificateRequested = true;
                break;
            case 14:
                expectState(4);
                if (body.length != 0) {
                    throw new D((short) 50, null);
                }
                sendClientFlight();
                u = 6;
                break;
            case 20:
                expectState(7);
                if (!MessageDigest.isEqual(expectedFinished, body)) {
                    throw new D((short) 51, null);
                }
                u = 16;
                break;
            default:
                throw new D((short) 10, null);
        }
    }

    private void expectState(int state) throws IOException {
        if (u != state) {
            throw new D((short) 10, null);
        }
    }

    private static int uint16(byte[] data, int offset) throws IOException {
        if (offset + 2 > data.length) {
            throw new D((short) 50, null);
        }
        return (data[offset] & 0xff) << 8 | data[offset + 1] & 0xff;
    }

    /**
     * Only the version, the server random, the cipher suite and a null compression method are read
     * here. The session id is skipped, and any extensions after the compression byte are ignored.
     * The library's client parses and checks the server's extensions and can resume a session;
     * this stub never resumes, even when m or n is set.
     */
    private void readServerHello(byte[] body) throws IOException {
        int version = uint16(body, 0);
        if (version != C.d.a || body.length < 35) {
            throw new D((short) 70, null);
        }
        C.e = new g(version);
        o.g = java.util.Arrays.copyOfRange(body, 2, 34);
        int position = 35 + (body[34] & 0xff);
        int suite = uint16(body, position);
        // Only the six AES-GCM suites that keyLength knows are accepted here, which is far fewer
        // than the library's client supports.
        if (suite == 255 || !e.E_2.p(q, suite) || keyLength(suite) == 0) {
            throw new D((short) 47, null);
        }
        if (position + 2 >= body.length || body[position + 2] != 0) {
            throw new D((short) 47, null);
        }
        o.a = suite;
        o.b = 0;
    }

    private void readCertificate(byte[] body) throws IOException {
        int total = (body[0] & 0xff) << 16 | uint16(body, 1);
        if (total != body.length - 3) {
            throw new D((short) 50, null);
        }
        List<X509Certificate> chain = new ArrayList<>();
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (int position = 3; position < body.length; ) {
                int length = (body[position] & 0xff) << 16 | uint16(body, position + 1);
                position += 3;
                chain.add((X509Certificate) factory.generateCertificate(new java.io.ByteArrayInputStream(body, position, length)));
                position += length;
            }
        } catch (GeneralSecurityException | IndexOutOfBoundsException e) {
            throw new D((short) 42, e);
        }
        if (chain.isEmpty()) {
            throw new D((short) 42, null);
        }
        serverChain = chain.toArray(new X509Certificate[0]);
        int suite = o.a;
        B.notifyServerCertificate(serverChain, keyExchange(suite));
    }

    private void readServerKeyExchange(byte[] body) throws IOException {
        if (isDhe(o.a)) {
            app.holder.TlsContext context = new app.holder.TlsContext();
            context.settings = new app.holder.Settings();
            context.settings.clientRandom = o.f;
            context.settings.serverRandom = o.g;
            context.random = e_3;
            context.entropySource = C.a;
            context.readKey = C.e;
            context.writeKey = C.d;
            app.holder.HandshakeReader reader = new app.holder.HandshakeReader(5, B.signatureAlgorithms);
            reader.owner = context;
            reader.flag = new app.holder.PeerKey(serverChain[0].getPublicKey());
            reader.readFrom(new java.io.ByteArrayInputStream(body));
            dhServerKey = reader.host;
            return;
        }
        if (body.length < 4 || body[0] != 3) {
            throw new D((short) 47, null);
        }
        int curve = uint16(body, 1);
        if (!e.E_2.p(B.curveIds, curve)) {
            throw new D((short) 47, null);
        }
        int pointLength = body[3] & 0xff;
        int paramsEnd = 4 + pointLength;
        int hash = body[paramsEnd] & 0xff;
        int signatureType = body[paramsEnd + 1] & 0xff;
        int signatureLength = uint16(body, paramsEnd + 2);
        if (paramsEnd + 4 + signatureLength != body.length || signatureType != 1 && signatureType != 3) {
            throw new D((short) 47, null);
        }
        primitives.HashFunction verifier = app.holder.Digest.create(new n_2((short) hash, (short) signatureType),
                new app.holder.PeerKey(serverChain[0].getPublicKey()));
        verifier.update(o.f.length, o.f);
        verifier.update(o.g.length, o.g);
        verifier.update(paramsEnd, body);
        if (!verifier.verify(java.util.Arrays.copyOfRange(body, paramsEnd + 4, body.length))) {
            throw new D((short) 51, null);
        }
        try {
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            // Any curve id that passes the check above other than 23 is set up as secp384r1, and
            // the point must be uncompressed. The library's client maps each named curve id to
            // that curve's own parameters.
            parameters.init(new ECGenParameterSpec(curve == 23 ? "secp256r1" : "secp384r1"));
            curveSpec = parameters.getParameterSpec(ECParameterSpec.class);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new D((short) 51, e);
        }
        int size = (curveSpec.getCurve().getField().getFieldSize() + 7) / 8;
        if (pointLength != 1 + 2 * size || body[4] != 4) {
            throw new D((short) 47, null);
        }
        serverPoint = new ECPoint(new BigInteger(1, java.util.Arrays.copyOfRange(body, 5, 5 + size)),
                new BigInteger(1, java.util.Arrays.copyOfRange(body, 5 + size, paramsEnd)));
        o.i = curve;
    }

    private void sendClientFlight() throws IOException {
        if (certificateRequested) {
            K_2 certificate = new K_2(this, (short) 11);
            certificate.write(new byte[3]);
            certificate.c();
        }
        byte[] premaster;
        byte[] exchange;
        try {
            if (dhServerKey != null) {
                crypto.DomainParameters group = dhServerKey.parameters;
                KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
                generator.initialize(new javax.crypto.spec.DHParameterSpec(group.prime, group.order), e_3);
                KeyPair pair = generator.generateKeyPair();
                PublicKey peer = KeyFactory.getInstance("DH").generatePublic(
                        new javax.crypto.spec.DHPublicKeySpec(dhServerKey.publicValue, group.prime, group.order));
                premaster = stripLeadingZeros(agree("DH", pair, peer));
                byte[] own = stripLeadingZeros(((javax.crypto.interfaces.DHPublicKey) pair.getPublic()).getY().toByteArray());
                exchange = new byte[2 + own.length];
                O_2.v(exchange, own.length, 0);
                System.arraycopy(own, 0, exchange, 2, own.length);
            } else {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(curveSpec, e_3);
                KeyPair pair = generator.generateKeyPair();
                PublicKey peer = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(serverPoint, curveSpec));
                premaster = agree("ECDH", pair, peer);
                // One length byte, then the uncompressed point: 4, x and y.
                int size = (curveSpec.getCurve().getField().getFieldSize() + 7) / 8;
                ECPoint own = ((ECPublicKey) pair.getPublic()).getW();
                exchange = new byte[2 + 2 * size];
                exchange[0] = (byte) (1 + 2 * size);
                exchange[1] = 4;
                putUnsigned(own.getAffineX(), exchange, 2, size);
                putUnsigned(own.getAffineY(), exchange, 2 + size, size);
            }
        } catch (GeneralSecurityException e) {
            throw new D((short) 80, e);
        }
        K_2 keyExchange = new K_2(this, (short) 16);
        keyExchange.write(exchange);
        keyExchange.c();

        byte[] randoms = concat(o.f, o.g);
        o.h = prf(premaster, "master secret", randoms, 48);
        int keyLength = keyLength(o.a);
        byte[] block = prf(o.h, "key expansion", concat(o.g, o.f), 2 * keyLength + 8);
        j_2.Gcm write = new j_2.Gcm(java.util.Arrays.copyOfRange(block, 0, keyLength), java.util.Arrays.copyOfRange(block, 2 * keyLength, 2 * keyLength + 4), C.e.a);
        pendingRead = new j_2.Gcm(java.util.Arrays.copyOfRange(block, keyLength, 2 * keyLength), java.util.Arrays.copyOfRange(block, 2 * keyLength + 4, 2 * keyLength + 8), C.e.a);

        d.write((short) 20, new byte[]{1}, 0, 1);
        d.setWriteCipher(write);
        K_2 finished = new K_2(this, (short) 20);
        finished.write(verifyData("client finished"));
        finished.c();
    }

    private static void putUnsigned(BigInteger value, byte[] out, int offset, int size) {
        byte[] bytes = value.toByteArray();
        int skip = bytes.length > size ? bytes.length - size : 0;
        System.arraycopy(bytes, skip, out, offset + size - (bytes.length - skip), bytes.length - skip);
    }

    private static byte[] agree(String algorithm, KeyPair own, PublicKey peer) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance(algorithm);
        agreement.init(own.getPrivate());
        agreement.doPhase(peer, true);
        return agreement.generateSecret();
    }

    /** Drops leading zero bytes, as TLS encodes Diffie-Hellman values and secrets. */
    private static byte[] stripLeadingZeros(byte[] value) {
        int skip = 0;
        while (skip < value.length - 1 && value[skip] == 0) {
            skip++;
        }
        return java.util.Arrays.copyOfRange(value, skip, value.length);
    }

    /** Returns the AES key length of a supported suite, or 0. */
    private static int keyLength(int suite) {
        switch (suite) {
            case 0xC02B: case 0xC02F: case 0x009E: return 16;
            case 0xC02C: case 0xC030: case 0x009F: return 32;
            default: return 0;
        }
    }

    private static boolean isDhe(int suite) {
        return suite == 0x009E || suite == 0x009F;
    }

    /** The key exchange and signature of suite, as trust managers name them. */
    private static String keyExchange(int suite) {
        return isDhe(suite) ? "DHE_RSA" : suite == 0xC02B || suite == 0xC02C ? "ECDHE_ECDSA" : "ECDHE_RSA";
    }

    /** The standard name of the negotiated suite, SSL_NULL_WITH_NULL_NULL before one is chosen. */
    public String suiteName() {
        if (o == null || keyLength(o.a) == 0) {
            return "SSL_NULL_WITH_NULL_NULL";
        }
        return "TLS_" + keyExchange(o.a) + (usesSha384() ? "_WITH_AES_256_GCM_SHA384" : "_WITH_AES_128_GCM_SHA256");
    }

    private boolean usesSha384() {
        return o.a == 0xC02C || o.a == 0xC030 || o.a == 0x009F;
    }

    private byte[] verifyData(String label) throws IOException {
        return prf(o.h, label, d.l.hash(usesSha384() ? "SHA-384" : "SHA-256"), 12);
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] out = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }

    /** The TLS 1.2 pseudo-random function over the suite's hash. */
    private byte[] prf(byte[] secret, String label, byte[] seed, int length) throws IOException {
        return app.holder.PadUtil.prf(usesSha384() ? "HmacSHA384" : "HmacSHA256", secret, label, seed, length);
    }
}
