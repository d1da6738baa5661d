/*
 * Exposes a TLS connection object through the SSLSocket interface. Streams, closing and the
 * handshake go to the wrapped X1.t_2, while the cipher, protocol and client-auth getters return
 * null or false. startHandshake installs a SocketTlsClient, creates fresh parameters and a seeded
 * nonce generator, sets the record stream limits and version, and then writes an X1.K_2 message of
 * type 1. That message carries the version, a 32-byte random, a session id, the cipher suites, the
 * compression methods and an extension table. After that, protocol.u is set to 1, and when
 * protocol.A is set the method keeps calling protocol.o() until u reaches 16.
 */
package client;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

import app.render.DummySslSession;

public final class TlsSocket extends SSLSocket {

   public Certificate[] peerCertificates;
   /**
    * All stream, state and handshake data lives in this object; the socket itself keeps only the
    * host name, which is used for the name extension.
    */
   public final X1.t_2 connection;
   public final String host;

   public TlsSocket(final X1.t_2 connection, final String host) {
      this.connection = connection;
      this.host = host;
   }

   @Override
   public final java.io.InputStream getInputStream() {
      X1.t_2 protocol = this.connection;
      if (!protocol.A) {
         throw new IllegalStateException("Cannot use InputStream in non-blocking mode! Use offerInput() instead.");
      }
      return protocol.f;
   }

   @Override
   public final java.io.OutputStream getOutputStream() {
      X1.t_2 protocol = this.connection;
      if (!protocol.A) {
         throw new IllegalStateException("Cannot use OutputStream in non-blocking mode! Use offerOutput() instead.");
      }
      return protocol.g_2;
   }

   @Override
   public final synchronized void close() throws java.io.IOException {
      this.connection.f(true);
   }

   @Override
   public final String[] getSupportedCipherSuites() {
      return null;
   }

   @Override
   public final String[] getEnabledCipherSuites() {
      return null;
   }

   @Override
   public final void setEnabledCipherSuites(String[] suites) {
   }

   @Override
   public final String[] getSupportedProtocols() {
      return null;
   }

   @Override
   public final String[] getEnabledProtocols() {
      return null;
   }

   @Override
   public final void setEnabledProtocols(String[] protocols) {
   }

   @Override
   public final javax.net.ssl.SSLSession getSession() {
      return new DummySslSession(this);
   }

   @Override
   public final void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
   }

   @Override
   public final void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
   }

   @Override
   public final void startHandshake() throws java.io.IOException {
      X1.t_2 protocol = this.connection;
      SocketTlsClient client = new SocketTlsClient(this);
      if (protocol.B != null) {
         throw new IllegalStateException("'connect' can only be called once");
      }
      protocol.B = client;
      // These parameters replace protocol.o. Of their fields, only f is filled later in this
      // method, with the 32-byte random that the message carries right after the version.
      X1.l_2 parameters = new X1.l_2();
      parameters.a = -1;
      parameters.b = 0;
      parameters.c = -1;
      parameters.d = -1;
      parameters.e = null;
      parameters.f = null;
      parameters.g = null;
      parameters.h = null;
      parameters.i = -1;
      parameters.j = false;
      parameters.k = false;
      parameters.l = false;
      protocol.o = parameters;
      long previousCounter = X1.s_2.f;
      SecureRandom random = protocol.e_3;
      X1.l_2 securityParameters = protocol.o;
      X1.s_2 context = new X1.s_2();
      context.d = null;
      context.e = null;
      K1.d_2 digest = X1.O_2.h((short) 4);
      int seedSize = digest.g();
      // The seed, state and d arrays are all sized by digest.g(), so the generator's buffers
      // follow the length of the chosen digest.
      byte[] seed = new byte[seedSize];
      random.nextBytes(seed);
      V1.a_2 nonceGenerator = new V1.a_2();
      nonceGenerator.c = digest;
      int stateSize = digest.g();
      byte[] state = new byte[stateSize];
      nonceGenerator.e = state;
      nonceGenerator.b = 1L;
      nonceGenerator.d = new byte[digest.g()];
      nonceGenerator.a = 1L;
      context.a = nonceGenerator;
      long counter;
      // The static counter X1.s_2.f is raised under the class lock, so concurrent handshakes each
      // pass a distinct value to the generator, followed by System.nanoTime().
      synchronized (X1.s_2.class) {
         counter = X1.s_2.f += 1L;
      }
      nonceGenerator.a(counter);
      nonceGenerator.a(System.nanoTime());
      // The seed and the current state go to the digest while the generator's lock is held, so the
      // three digest calls form one step for any code that locks the same generator.
      synchronized (nonceGenerator) {
         digest.update(seed, 0, seedSize);
         digest.update(state, 0, stateSize);
         digest.a(0, state);
      }
      context.b = random;
      context.c = securityParameters;
      protocol.C = context;
      X1.l_2 currentParameters = protocol.o;
      byte[] clientRandom = new byte[32];
      nonceGenerator.e(clientRandom);
      currentParameters.f = clientRandom;
      // The client and the protocol share one X1.s_2 context: the chained assignment stores
      // protocol.C in protocol.B.context and also keeps it as clientContext.
      X1.s_2 clientContext = (X1.s_2) (protocol.B.context = protocol.C);
      X1.j_2 recordStream = protocol.d;
      io.sentry.internal.debugmeta.c_2 handshakeHash = new io.sentry.internal.debugmeta.c_2(11, false);
      handshakeHash.L = null;
      handshakeHash.M = null;
      // The same c_2 object serves as both h and i of the record stream.
      recordStream.h = handshakeHash;
      recordStream.i = handshakeHash;
      X1.f pendingState = new X1.f();
      pendingState.b = new S1.c_2();
      pendingState.c = new Hashtable<>();
      pendingState.d = null;
      recordStream.l = pendingState;
      pendingState.a = clientContext;
      // The three limits are 16384 (2^14), 17408 (2^14 + 1024) and 18432 (2^14 + 2048).
      recordStream.q = 16384;
      recordStream.r = 17408;
      recordStream.s = 18432;
      X1.j_2 currentRecordStream = protocol.d;
      X1.g version = X1.g.f;
      currentRecordStream.o = version;
      // If version.d() is true, the handshake stops with X1.D code 80 before the version is stored
      // in the context.
      if (version.d()) {
         throw new X1.D((short) 80, null);
      }
      protocol.C.d = version;
      byte[] sessionId = X1.O_2.a;
      // A session id is looked for in protocol.m's L field, read under that object's lock. If it
      // is null or longer than 32 bytes, X1.O_2.a is used in its place.
      io.sentry.internal.debugmeta.c_2 session = protocol.m;
      byte[] cachedSessionId;
      if (session != null) {
         synchronized (session) {
            cachedSessionId = (byte[]) session.L;
         }
         if (cachedSessionId == null || cachedSessionId.length > 32) {
            cachedSessionId = sessionId;
         }
      } else {
         cachedSessionId = sessionId;
      }
      protocol.q = protocol.B.getCipherSuites();
      protocol.r = new short[]{0};
      X1.m_2 sessionParameters;
      // The candidate id is sent when it is empty, when protocol.n is null, or when both E_2
      // checks against protocol.n's a and b pass; otherwise sessionId keeps X1.O_2.a.
      if (cachedSessionId.length <= 0 || (sessionParameters = protocol.n) == null
            || e.E_2.p(protocol.q, sessionParameters.a) && e.E_2.q(protocol.r, protocol.n.b)) {
         sessionId = cachedSessionId;
      }
      SocketTlsClient tlsClient = protocol.B;
      Hashtable extensions;
      // Signature algorithm data is added only when version.e(...) holds for the context version's
      // b() value; otherwise the extension table starts out null.
      if (version.e(((X1.s_2) tlsClient.context).d.b())) {
         // Each hash code is paired with each signature code, with the signature as the outer
         // loop. That gives 15 entries in the order (2,1), (3,1) through (6,1), then (2,2) and so
         // on up to (6,3).
         short[] hashAlgorithms = {2, 3, 4, 5, 6};
         short[] signatures = {1, 2, 3};
         Vector algorithms = new Vector<>();
         for (int signatureIndex = 0; signatureIndex < 3; signatureIndex++) {
            for (int hashIndex = 0; hashIndex < 5; hashIndex++) {
               short hashAlgorithm = hashAlgorithms[hashIndex];
               short signature = signatures[signatureIndex];
               algorithms.addElement(new X1.n_2(hashAlgorithm, signature));
            }
         }
         tlsClient.signatureAlgorithms = algorithms;
         extensions = new Hashtable<>();
         Vector supported = tlsClient.signatureAlgorithms;
         Integer signatureAlgorithmsType = 13;
         ByteArrayOutputStream algorithmStream = new ByteArrayOutputStream();
         // The list was filled with exactly 15 entries just above, so the 1 to 32767 range check
         // passes here.
         if (supported == null || supported.size() < 1 || supported.size() >= 32768) {
            throw new IllegalArgumentException("'supportedSignatureAlgorithms' must have length from 1 to (2^15 - 1)");
         }
         // Each pair takes two bytes, hash then signature, so 15 pairs give the length 30. That
         // length goes to X1.O_2.u with the stream before the 30 pair bytes are written.
         int algorithmsLength = supported.size() * 2;
         X1.O_2.d(algorithmsLength);
         X1.O_2.u(algorithmsLength, algorithmStream);
         for (int index = 0; index < supported.size(); index++) {
            X1.n_2 algorithm = (X1.n_2) supported.elementAt(index);
            if (algorithm.b == 0) {
               throw new IllegalArgumentException("SignatureAlgorithm.anonymous MUST NOT appear in the signature_algorithms extension");
            }
            short hash = algorithm.a;
            byte[] emptyBytes = X1.O_2.a;
            algorithmStream.write(hash);
            algorithmStream.write(algorithm.b);
         }
         extensions.put(signatureAlgorithmsType, algorithmStream.toByteArray());
      } else {
         extensions = null;
      }
      int[] cipherSuites = tlsClient.getCipherSuites();
      // elliptic-curve extensions are only sent when an ECC cipher suite is offered
      boolean offersEccSuite = false;
      // Only the first 15 entries from getCipherSuites are examined, so that array must hold at
      // least 15. The loop stops at the first value listed in the switch.
      for (int suiteIndex = 0; suiteIndex < 15 && !offersEccSuite; suiteIndex++) {
         switch (cipherSuites[suiteIndex]) {
            case 49153: case 49154: case 49155: case 49156: case 49157:
            case 49158: case 49159: case 49160: case 49161: case 49162:
            case 49163: case 49164: case 49165: case 49166: case 49167:
            case 49168: case 49169: case 49170: case 49171: case 49172:
            case 49173: case 49174: case 49175: case 49176: case 49177:
            case 49187: case 49188: case 49189: case 49190: case 49191:
            case 49192: case 49193: case 49194: case 49195: case 49196:
            case 49197: case 49198: case 49199: case 49200: case 49201:
            case 49202: case 49203: case 49204: case 49205: case 49206:
            case 49207: case 49208: case 49209: case 49210: case 49211:
            case 49266: case 49267: case 49268: case 49269:
            case 49270: case 49271: case 49272: case 49273:
            case 49286: case 49287: case 49288: case 49289:
            case 49290: case 49291: case 49292: case 49293:
            case 49306: case 49307:
            case 49324: case 49325: case 49326: case 49327:
            case 52392: case 52393: case 52396:
            case 65282: case 65283: case 65284: case 65285:
            case 65300: case 65301:
               offersEccSuite = true;
               break;
            default:
               break;
         }
      }
      if (offersEccSuite) {
         // With two curve ids, curveData is 6 bytes long: the length 4 is passed with offset 0,
         // then ids 23 and 24 with offsets 2 and 4.
         tlsClient.curveIds = new int[]{23, 24};
         tlsClient.pointFormats = new short[]{0, 1, 2};
         if (extensions == null) {
            extensions = new Hashtable<>();
         }
         int[] curves = tlsClient.curveIds;
         Integer curvesType = 10;
         if (curves == null || curves.length < 1) {
            throw new X1.D((short) 80, null);
         }
         byte[] emptyCurveBytes = X1.O_2.a;
         byte[] curveData = new byte[curves.length * 2 + 2];
         int curvesLength = curves.length * 2;
         X1.O_2.d(curvesLength);
         X1.O_2.v(curveData, curvesLength, 0);
         int curveOffset = 2;
         for (int index = 0; index < curves.length; index++) {
            X1.O_2.v(curveData, curves[index], curveOffset);
            curveOffset += 2;
         }
         extensions.put(curvesType, curveData);
         short[] formats = tlsClient.pointFormats;
         Integer formatsType = 11;
         // The format list must include 0. A null list becomes {0}, and a list that fails the
         // E_2.q check for 0 gets 0 appended, growing by one.
         if (formats == null || !e.E_2.q(formats, (short) 0)) {
            if (formats == null) {
               formats = new short[]{0};
            } else {
               int length = formats.length;
               short[] extended = new short[length + 1];
               System.arraycopy(formats, 0, extended, 0, length);
               extended[length] = 0;
               formats = extended;
            }
         }
         byte[] emptyFormatBytes = X1.O_2.a;
         // The first byte is the count, then one byte per format, so {0,1,2} encodes as 3, 0, 1,
         // 2; the byte cast keeps only the low 8 bits.
         byte[] formatData = new byte[formats.length + 1];
         X1.O_2.e(formats.length);
         formatData[0] = (byte) formats.length;
         int formatOffset = 1;
         for (int index = 0; index < formats.length; index++) {
            formatData[formatOffset] = (byte) formats[index];
            formatOffset++;
         }
         extensions.put(formatsType, formatData);
      }
      // From here on the table is never null, so the host name entry is always added and the
      // extension block is always written.
      if (extensions == null) {
         extensions = new Hashtable<>();
      }
      // server_name extension carrying the host name
      byte[] hostBytes = tlsClient.socket.host.getBytes();
      // The layout is a two-byte list length (name length plus 3), a zero type byte, a two-byte
      // name length, then the name. An 11-byte host gives 16 bytes with list length 14. writeShort
      // is big-endian, and getBytes uses the platform default charset.
      ByteArrayOutputStream serverNameStream = new ByteArrayOutputStream();
      DataOutputStream serverNameData = new DataOutputStream(serverNameStream);
      serverNameData.writeShort(hostBytes.length + 3);
      serverNameData.writeByte(0);
      serverNameData.writeShort(hostBytes.length);
      serverNameData.write(hostBytes);
      serverNameData.close();
      extensions.put(0, serverNameStream.toByteArray());
      protocol.s = extensions;
      X1.K_2 message = new X1.K_2(protocol, (short) 1);
      // The version's a value is split into a high byte and a low byte; 771, for example, gives 3
      // then 3.
      message.write(version.a >> 8);
      message.write(version.a & 0xff);
      message.write(protocol.o.f);
      // The session id is written as a one-byte length followed by its bytes; the 32-byte cap
      // applied earlier keeps that length within one byte.
      X1.O_2.e(sessionId.length);
      message.write(sessionId.length);
      message.write(sessionId);
      // When the table has no 65281 entry and the p check for 255 fails, 255 is appended to the
      // offered suites. For example, 20 suites become 21 with 255 last, and a null array becomes
      // {255}.
      boolean noRenegotiationExtension = X1.O_2.j(protocol.s, Integer.valueOf(65281)) == null;
      boolean offersRenegotiationSuite = e.E_2.p(protocol.q, 255);
      if (noRenegotiationExtension && !offersRenegotiationSuite) {
         int[] suites = protocol.q;
         int[] extendedSuites;
         if (suites == null) {
            extendedSuites = new int[]{255};
         } else {
            int length = suites.length;
            extendedSuites = new int[length + 1];
            System.arraycopy(suites, 0, extendedSuites, 0, length);
            extendedSuites[length] = 255;
         }
         protocol.q = extendedSuites;
      }
      int[] offeredSuites = protocol.q;
      // The suites take two bytes each, so 21 suites give 42. That total goes to X1.O_2.u before
      // each suite is passed to it in turn.
      int suitesLength = offeredSuites.length * 2;
      X1.O_2.d(suitesLength);
      X1.O_2.u(suitesLength, message);
      for (int index = 0; index < offeredSuites.length; index++) {
         X1.O_2.u(offeredSuites[index], message);
      }
      // protocol.r was set to {0} above, so this writes a count byte of 1 followed by a single 0.
      short[] compressionMethods = protocol.r;
      X1.O_2.e(compressionMethods.length);
      message.write(compressionMethods.length);
      for (int index = 0; index < compressionMethods.length; index++) {
         message.write(compressionMethods[index]);
      }
      Hashtable clientExtensions = protocol.s;
      if (clientExtensions != null) {
         ByteArrayOutputStream extensionStream = new ByteArrayOutputStream();
         // X1.t_2.r runs twice over the same table, first with true and then with false, into one
         // stream. The total byte count goes to X1.O_2.u with the message before the bytes
         // themselves are written.
         X1.t_2.r(extensionStream, clientExtensions, true);
         X1.t_2.r(extensionStream, clientExtensions, false);
         byte[] extensionBytes = extensionStream.toByteArray();
         byte[] emptyExtensionBytes = X1.O_2.a;
         X1.O_2.d(extensionBytes.length);
         X1.O_2.u(extensionBytes.length, message);
         message.write(extensionBytes);
      }
      // After message.c(), the state u is set to 1. When protocol.A is true, the call blocks,
      // repeatedly calling protocol.o() until u becomes 16, and throws X1.D code 80 if protocol.h
      // is found set first.
      message.c();
      protocol.u = 1;
      if (protocol.A) {
         while (protocol.u != 16) {
            if (protocol.h) {
               throw new X1.D((short) 80, null);
            }
            protocol.o();
         }
      }
   }

   @Override
   public final void setUseClientMode(boolean mode) {
   }

   @Override
   public final boolean getUseClientMode() {
      return false;
   }

   @Override
   public final void setNeedClientAuth(boolean need) {
   }

   @Override
   public final boolean getNeedClientAuth() {
      return false;
   }

   @Override
   public final void setWantClientAuth(boolean want) {
   }

   @Override
   public final boolean getWantClientAuth() {
      return false;
   }

   @Override
   public final void setEnableSessionCreation(boolean flag) {
   }

   @Override
   public final boolean getEnableSessionCreation() {
      return false;
   }
}
