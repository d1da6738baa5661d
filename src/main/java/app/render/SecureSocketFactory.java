/*
 * Wraps a socket in a TLS client connection. The socket-wrapping createSocket connects if needed
 * and builds a TlsContext2 with every handshake field unset. It also builds a TlsConnection with
 * fresh record queues and a handshake state, links the two to each other, and returns a TlsSocket
 * over them. The other createSocket overloads and both cipher-suite queries return null.
 */
package app.render;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.SSLSocketFactory;

import app.holder.HandshakeState;
import app.holder.RecordQueue;
import app.holder.TlsConnection;
import app.holder.TlsContext2;
import client.TlsSocket;
import tls.TlsMode;

public final class SecureSocketFactory extends SSLSocketFactory {

  public static final int NONE = 0;
  /**
   * Random source handed to each new context. It is read once per createSocket call, so it must be
   * assigned before sockets are made.
   */
  public SecureRandom secureRandom;

  @Override
  public final java.net.Socket createSocket(final java.net.Socket socket, final String host,
    final int port, final boolean autoClose) throws IOException {
    // A null socket is replaced by a new one and connected to host and port. A socket that is
    // already connected is used as is, and host is then passed only to the TlsSocket.
    final java.net.Socket socket_ = (socket != null ? socket : new java.net.Socket());
    if (!socket_.isConnected()) {
      socket_.connect(new InetSocketAddress(host, port));
    }
    // Both streams are stored on the connection below.
    final InputStream input_ = socket_.getInputStream();
    final OutputStream output_ = socket_.getOutputStream();
    final SecureRandom secureRandom_ = secureRandom;
    // Every flag and buffer starts unset, with state 0 and writable true.
    final TlsContext2 context = new TlsContext2();
    context.readMode = new TlsMode(0);
    context.handshakeMode = new TlsMode(2);
    context.writeMode = new TlsMode(0);
    context.localCertificates = null;
    context.peerCertificates = null;
    context.resumed = false;
    context.renegotiating = false;
    context.closed = false;
    context.firstRecord = true;
    context.sessionId = null;
    context.masterSecret = null;
    context.clientRandom = null;
    context.serverRandom = null;
    context.cipherSuite = null;
    context.compression = null;
    context.clientExtensions = null;
    context.serverExtensions = null;
    context.keyExchange = null;
    context.state = 0;
    context.handshakeDone = false;
    context.certificateRequested = false;
    context.changeCipherSent = false;
    context.changeCipherReceived = false;
    context.alertSent = false;
    context.writable = true;
    final TlsConnection connection = new TlsConnection();
    connection.peer = null;
    connection.pendingRecord = null;
    connection.sessionLock = null;
    connection.closeReason = null;
    connection.alertLevel = null;
    connection.alertDescription = null;
    connection.incomingQueue = new RecordQueue();
    connection.outgoingQueue = new RecordQueue();
    new ByteArrayOutputStream();
    connection.pendingAlert = null;
    connection.handshake = new HandshakeState(connection);
    connection.writeLock = null;
    connection.readLock = null;
    connection.open = true;
    connection.context = context;
    connection.input = input_;
    connection.output = output_;
    // One new object serves as both sessionLock and pendingRecord, replacing the null each was
    // given above.
    connection.sessionLock = connection.pendingRecord = new io.sentry.hints.i_2();
    // The context and connection point at each other, and the context also receives the random
    // source.
    context.connection = connection;
    context.e_3 = secureRandom_;
    context.sessionTicket = null;
    context.ticketKey = null;
    context.hashState = null;
    context.hmacState = null;
    context.localFinished = null;
    context.remoteFinished = null;
    return new TlsSocket(context, host);
  }

  /**
   * These overloads build nothing and return null, so callers must use the socket-wrapping
   * overload.
   */
  @Override
  public final Socket createSocket(final String s, final int i) {
    return null;
  }

  @Override
  public final Socket createSocket(final InetAddress inetAddress, final int i) {
    return null;
  }

  @Override
  public final Socket createSocket(final String s, final int i,
    final InetAddress inetAddress, final int i1) {
    return null;
  }

  @Override
  public final Socket createSocket(final InetAddress inetAddress, final int i,
    final InetAddress inetAddress1, final int i1) {
    return null;
  }

  /**
   * Both queries return null instead of an array of suite names.
   */
  @Override
  public final String[] getDefaultCipherSuites() {
    return null;
  }

  @Override
  public final String[] getSupportedCipherSuites() {
    return null;
  }
}
