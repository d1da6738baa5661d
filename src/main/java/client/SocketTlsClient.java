/*
 * Sets the client side of a TLS handshake for a TlsSocket. It lists the cipher suites offered, and
 * it checks the server's certificate chain against the platform's default trust store. A chain is
 * stored on the socket only after that check passes. Any failure is thrown as X1.D with a short
 * code: 42 when the check or the factory fails, 48 when the platform has no X509 trust manager.
 */
package client;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Client policy of a TlsSocket: the offered suites and curves, and the check of the server's
 * certificates against the platform's trusted roots.
 */
public final class SocketTlsClient {
    public final TlsSocket socket;
    public Object context;
    public Vector signatureAlgorithms;
    public int[] curveIds;
    public short[] pointFormats;

    public SocketTlsClient(TlsSocket socket) {
        this.socket = socket;
    }

    /**
     * ECDHE with ECDSA or RSA signatures, then DHE with RSA signatures, each with AES-GCM: 128-bit
     * keys before 256-bit.
     */
    public int[] getCipherSuites() {
        // The array order is the preference order offered to the server.
        return new int[]{0xC02B, 0xC02F, 0xC02C, 0xC030, 0x009E, 0x009F};
    }

    /**
     * Accepts the server's chain only when the platform trusts it, then exposes it on the socket.
     */
    public void notifyServerCertificate(X509Certificate[] chain, String authType) throws IOException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted roots.
            factory.init((KeyStore) null);
            // Only the first X509TrustManager decides, and the method returns after it.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    ((X509TrustManager) manager).checkServerTrusted(chain, authType);
                    this.socket.peerCertificates = chain;
                    return;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new X1.D((short) 42, e);
        }
        // Reached only when the factory returned no X509TrustManager.
        throw new X1.D((short) 48, null);
    }
}
