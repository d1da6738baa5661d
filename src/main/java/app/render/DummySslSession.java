/*
 * Adapts a TlsSocket to the SSLSession interface so code written against JSSE sessions can read
 * the socket's peer certificates and negotiated suite name. The two live getters read the socket's
 * fields on every call, so their values follow the socket's current state. The rest return fixed
 * values or throw UnsupportedOperationException, so a caller that touches any other session
 * feature fails at once.
 */
package app.render;

import java.security.Principal;
import java.security.cert.Certificate;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.security.cert.X509Certificate;

import client.TlsSocket;

/**
 * Session view over a TlsSocket that exposes its peer certificates and cipher suite. Nearly every
 * other accessor throws UnsupportedOperationException. Callers may use only getPeerCertificates,
 * getCipherSuite, getApplicationBufferSize and getPeerPort (both return 0), and the peer chain and
 * principal getters (both return null).
 */
public final class DummySslSession implements SSLSession {


    /**
     * Backing socket, fixed at construction. Nothing here checks it for null, so a null socket
     * only shows up as a NullPointerException from getCipherSuite or getPeerCertificates.
     */
    public final TlsSocket connection;

    public DummySslSession(TlsSocket connection) {
        this.connection = connection;
    }

    public final int getApplicationBufferSize() {
            return 0;
    }

    /**
     * The suite the handshake chose, which HTTPS reads before it checks the host name.
     */
    public final String getCipherSuite() {
            // Goes through the socket's own connection field to its suiteName(), so the name is
            // whatever that inner object reports at the moment of the call.
            return this.connection.connection.suiteName();
    }

    public final long getCreationTime() {
            throw new UnsupportedOperationException();
    }

    public final byte[] getId() {
            throw new UnsupportedOperationException();
    }

    public final long getLastAccessedTime() {
            throw new UnsupportedOperationException();
    }

    public final Certificate[] getLocalCertificates() {
            throw new UnsupportedOperationException();
    }

    public final Principal getLocalPrincipal() {
            throw new UnsupportedOperationException();
    }

    public final int getPacketBufferSize() {
            throw new UnsupportedOperationException();
    }

    public final X509Certificate[] getPeerCertificateChain() {
        return null;
    }

    /**
     * Hands back the socket's array reference directly, with no clone, so a caller that writes
     * into it changes what the socket holds.
     */
    public final Certificate[] getPeerCertificates() {
            return this.connection.peerCertificates;
    }

    public final String getPeerHost() {
            throw new UnsupportedOperationException();
    }

    public final int getPeerPort() {
        return 0;
    }

    public final Principal getPeerPrincipal() {
        return null;
    }

    public final String getProtocol() {
            throw new UnsupportedOperationException();
    }

    public final SSLSessionContext getSessionContext() {
            throw new UnsupportedOperationException();
    }

    public final Object getValue(String name) {
            throw new UnsupportedOperationException();
    }

    public final String[] getValueNames() {
            throw new UnsupportedOperationException();
    }

    public final void invalidate() {
            throw new UnsupportedOperationException();
    }

    public final boolean isValid() {
            throw new UnsupportedOperationException();
    }

    public final void putValue(String name, Object value) {
            throw new UnsupportedOperationException();
    }

    public final void removeValue(String name) {
            throw new UnsupportedOperationException();
    }
}
